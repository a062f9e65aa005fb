/*
 * Supplies monitoring metrics for the skill numbered znkf when the skill framework calls pullData;
 * any other skill number gets the context's result back untouched. The result is filled with four
 * metric maps, each holding a number code, localized name, string value and valueType 0: counts of
 * knowledge areas, enabled completed allocations, distinct users in the access log and all
 * access-log records. Those four counts ignore the run window; only the total count set on the
 * result is limited to accesses inside it.
 */
package kd.fi.gptas.business.knowledge;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.fatvs.skilldata.ISkillRunnable;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Desc: 智能知识问答Skill监控指标数据拉取
 */
public class KnowledgeSkillPullData implements ISkillRunnable {

    @Override
    public SkillRunResult pullData(SkillRunContext skillRunContext) {
        SkillRunResult skillResult = skillRunContext.getSkillResult();
        String skillNum = skillRunContext.getSkillNum();
        if (!"znkf".equals(skillNum)) {
            return skillResult;
        }
        Date startTime = skillRunContext.getStartTime();
        Date endTime = skillRunContext.getEndTime();
        // The result date is the window start, not its end.
        skillResult.setDate(startTime);
        List<Map<String, String>> indexList = new ArrayList<>(3);
        // The list is attached before it is filled, so maps added below reach the result through
        // the same reference.
        skillResult.setData(indexList);
        //总记录数
        int totalCount;
        int areaCount;
        int klgCount;
        int enquiryCount;
        int userCount;
        // The window is open at the start and closed at the end: an access exactly at startTime is
        // left out, one at endTime is counted.
        QFilter dateFilter = new QFilter("accesstime", ">", startTime).and(new QFilter("accesstime", "<=", endTime));
        DynamicObjectCollection windowAccesses = QueryServiceHelper.query("gptas_skillaccesslog", "id,userid,accesstime", dateFilter.toArray());
        totalCount = windowAccesses.size();
        //系统中配置的所有领域
        DynamicObjectCollection areas = QueryServiceHelper.query("gptas_knowledge_area", "id", null);
        areaCount = areas.size();
        //系统中知识库总数(只允许启用和状态为完成的知识库算存量)
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and("status", "=", "C");
        DynamicObjectCollection klgQuery = QueryServiceHelper.query("gptas_klg_allocates", "id", filter.toArray());
        klgCount = klgQuery.size();
        //全部访问记录的问询总次数及按用户去重后的访问用户数
        DynamicObjectCollection allAccesses = QueryServiceHelper.query("gptas_skillaccesslog", "id,userid", null);
        enquiryCount = allAccesses.size();
        // Grouping by userid leaves one key per distinct user; for example records for users 1, 1
        // and 2 give enquiryCount 3 and userCount 2.
        Map<Long, List<DynamicObject>> accessesByUser = allAccesses.stream().collect(Collectors.groupingBy(access -> access.getLong("userid")));
        userCount = accessesByUser.size();
        HashMap<String, String> areaMap = new HashMap<>();
        // Each metric map pairs a fixed number code with a name loaded by resource key, and the
        // count is turned into a string.
        areaMap.put("number", "zslysl");
        areaMap.put("name", ResManager.loadKDString("知识领域数量", "KnowledgeSkillPullData_0", "fi-fatvs-business"));
        areaMap.put("value", areaCount + "");
        areaMap.put("valueType", "0");
        indexList.add(areaMap);

        HashMap<String, String> klgMap = new HashMap<>();
        klgMap.put("number", "zsksl");
        klgMap.put("name", ResManager.loadKDString("知识库数量", "KnowledgeSkillPullData_1", "fi-fatvs-business"));
        klgMap.put("value", klgCount + "");
        klgMap.put("valueType", "0");
        indexList.add(klgMap);

        HashMap<String, String> userMap = new HashMap<>();
        userMap.put("number", "fwyhs");
        userMap.put("name", ResManager.loadKDString("访问用户数", "KnowledgeSkillPullData_2", "fi-fatvs-business"));
        userMap.put("value", userCount + "");
        userMap.put("valueType", "0");
        indexList.add(userMap);

        HashMap<String, String> enquiryMap = new HashMap<>();
        enquiryMap.put("number", "wxzcs");
        enquiryMap.put("name", ResManager.loadKDString("问询总次数", "KnowledgeSkillPullData_3", "fi-fatvs-business"));
        enquiryMap.put("value", enquiryCount + "");
        enquiryMap.put("valueType", "0");
        indexList.add(enquiryMap);

        // The total count comes from the time window while the metrics above count all records,
        // and the fail count is always reported as 0.
        skillResult.setTotalCount(totalCount);
        skillResult.setFailCount(0);
        return skillResult;
    }
}
