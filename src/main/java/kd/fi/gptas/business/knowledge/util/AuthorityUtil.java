/*
 * Resolves which knowledge areas a user may see and which AI repositories are allocated to them.
 * getAreaList times getAreas and returns its result; that result feeds queryGaiRepoIds. Superusers
 * see every area. Other users are narrowed in steps: from permitted orgs, to control-unit orgs, to
 * their roles in those orgs, to the areas visible in those orgs whose role limit is empty or held
 * by the user.
 */
package kd.fi.gptas.business.knowledge.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.UserRoleCache;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AuthorityUtil {
    private static final Log logger = LogFactory.getLog(AuthorityUtil.class);

    public static Set<Long> getAreaList(long userId) {
        long start = System.currentTimeMillis();
        Set<Long> areaList = getAreas(userId);
        long end = System.currentTimeMillis();
        // Logs the elapsed time in milliseconds.
        logger.info("智能客服-获取有权限知识领域耗时统计：" + (end - start));
        return areaList;
    }

    public static List<Long> queryGaiRepoIds(Set<Long> areas) {
        List<Long> repoIds = new ArrayList<>(32);
        // A null or empty area set returns an empty list without querying.
        if (CollectionUtils.isEmpty(areas)){
            return repoIds;
        }
        QFilter filter = new QFilter("knowledgearea", "in", areas);
        filter.and("enable", "=", "1");
        DynamicObjectCollection knowledgeDynamicObjects = QueryServiceHelper.query("gptas_klg_allocates",
                "gairepo", filter.toArray());
        repoIds = knowledgeDynamicObjects.stream().map(k -> k.getLong("gairepo"))
                .filter(k -> k > 0)
                .collect(Collectors.toList());
        if (repoIds.isEmpty()){
            return repoIds;
        }
        // Keeps only ids that still exist in gai_repo_info, one row per id. For example,
        // allocations [7, 7, 9] where 9 no longer exists give [7].
        QFilter idFilter = new QFilter("id", "in", repoIds);
        DynamicObjectCollection realRepo = QueryServiceHelper.query("gai_repo_info", "id", idFilter.toArray());
        repoIds = realRepo.stream().map(k -> k.getLong("id")).collect(Collectors.toList());
        logger.info("repoId list: " + repoIds);
        return repoIds;
    }

    private static Set<Long> getAreas(long userId) {
        Set<Long> areaList = new HashSet<>(16);
        List<Long> permOrgs = new ArrayList<>(32);
        Set<String> roles = new HashSet<>(16);
        //1.超级管理员判断
        if (PermissionServiceHelper.isSuperUser(userId)) {
            //直接返回所有知识领域
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("gptas_knowledge_area", "id", null);
            for (DynamicObject area : dynamicObjects) {
                areaList.add(area.getLong("id"));
            }
            return areaList;
        }
        //2.有权限主体
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(userId);
        permOrgs = hasPermOrgResult.getHasPermOrgs();
        logger.info("permOrgs list: {}", permOrgs.toString());
        // A user with no permitted org sees no area.
        if (CollectionUtils.isEmpty(permOrgs)) {
            return areaList;
        }
        //组织结构 维度方案(可能为空)
        DynamicObject ctrlView = BaseDataServiceHelper.getCtrlview("gptas_knowledge_area");
        QFilter queryOrg = new QFilter("org", "in", permOrgs);
        if (Objects.nonNull(ctrlView)) {
            queryOrg.and("view.id", "=", ctrlView.getLong("id"));
        }
        //过滤管控组织
        DynamicObjectCollection orgStructures = QueryServiceHelper.query("bos_org_structure",
                "id, isctrlunit, org.id", queryOrg.toArray());
        // Removes orgs whose structure row is not a control unit; orgs with no structure row stay
        // in the list.
        for (DynamicObject orgStructure : orgStructures) {
            if (!orgStructure.getBoolean("isctrlunit")) {
                permOrgs.remove(orgStructure.getLong("org.id"));
            }
        }
        //3.用户拥有角色
        roles = UserRoleCache.getRoles(userId, permOrgs, null);
        logger.info("area list: " + String.join(",", roles));
        if (CollectionUtils.isEmpty(roles)) {
            return areaList;
        }
        // Limits the areas to those the remaining orgs may use as base data.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("gptas_knowledge_area", permOrgs, true);
        DynamicObjectCollection dynamicObjects =
                QueryServiceHelper.query("gptas_knowledge_area", "id,limitrole.fbasedataid.id", baseDataFilter.toArray());
        for (DynamicObject area : dynamicObjects) {
            long id = area.getLong("id");
            String role = area.getString("limitrole.fbasedataid.id");
            // An area with no role limit is visible to everyone who reaches this point.
            if (StringUtils.isEmpty(role)) {
                //未限制角色,全部可见
                areaList.add(id);
                continue;
            }
            // Role ids are compared as strings. For example, an area limited to role "100" is kept
            // for a user holding "100". The Set absorbs repeats of the same area.
            if (roles.contains(role)) {
                areaList.add(id);
                continue;
            }
        }
        logger.info("area list: " + areaList.stream().map(String::valueOf).collect(Collectors.joining(",")));
        return areaList;
    }
}
