/*
 * Data-access helpers for the agent home page. They read enabled skills and single skills through
 * the ORM, and skill cards and options with SQL on the fi route. GPT process records come from the
 * aidb route, and form names from sys.meta. When no row matches, the card and option-detail
 * lookups return null, while the list, task-detail and name lookups return an empty list, map or
 * string.
 */
package kd.fi.gptas.business.skill;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * G智能体-首页-辅助类
 *
 */
public class HomeSkillHelper {
    private static final Log log = LogFactory.getLog(HomeSkillHelper.class);
    /**
     * 获取全部启用的技能
     * 
     */
    public static List<DynamicObject> getSkillList() {
        // Only skills whose enable flag is "1" are returned.
        QFilter qFilter = new QFilter("enable", "=", "1");
        String selectFields="id,number,name,description,gpttaskid,formmetaid,skillicon,configformmetaid,interactionmode,createtime";
        DynamicObjectCollection skillQueryList = QueryServiceHelper.query("gptas_skill",
                selectFields,qFilter.toArray(),"description");
        return skillQueryList.stream().collect(Collectors.toList());
    }
    /**
     * 获取单据头
     * 
     */
    public static DynamicObject getSkillDetail(long skillId) {
        QFilter qFilter = new QFilter("id", "=", skillId);
        // Loads the whole skill entity through the cache. getSkillDetailbyQuery reads only
        // gpttaskid.
        return BusinessDataServiceHelper.loadSingleFromCache("gptas_skill",
                qFilter.toArray());
    }

    /**
     * 获取单据头-queryOne
     * 
     */
    public static DynamicObject getSkillDetailbyQuery(long skillId) {
        QFilter qFilter = new QFilter("id", "=", skillId);
        String selectFields="gpttaskid";
        return QueryServiceHelper.queryOne("gptas_skill",
                selectFields,qFilter.toArray());
    }

    /**
     * 获取卡片
     * 
     */
    public static Map<String,Object> getSkillCardDetail(long cardId) {
        String sql = "select fseq,fid,fentryid,fdatatabletype,fcardname from t_gptas_skillcard where fentryid="+cardId;
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getSkillCardDetail", DBRoute.of("fi"),sql)) {
            // Null means no card. Only the first row is read, and only fdatatabletype is copied
            // out.
            if (!dataSet.hasNext()) {
                return null;
            }
            //自定义实体表加载
            Row row = dataSet.next();
            Map<String, Object> map = new HashMap<String, Object>(1);
            map.put("datatabletype",row.getString("fdatatabletype"));
            return map;
        }
    }

    /**
     * 获取卡片明细
     * 
     */
    public static List<Map<String,Object>> getSkillCardOptions(long cardId) {
        // Newest modified option first, so an option touched by saveSkillCardOptionUp moves to the
        // top. No rows gives an empty list.
        String sql = "select fseq,foptionname, foptionjson, foptioncode, fentryid, fdetailid, foptionmodifytime from t_gptas_skillcardoption where fentryid="+cardId
                + " order by foptionmodifytime desc";
        //自定义实体表加载
        List<Map<String,Object>> list = new ArrayList<>(1);
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getSkillCardOptionDetail", DBRoute.of("fi"),sql)) {
            while (dataSet.hasNext()){
                Row row = dataSet.next();
                // seq is read as a long, while detailid and the other values are strings.
                Map<String, Object> map = new HashMap<String, Object>(5);
                map.put("optionjson",row.getString("foptionjson"));
                map.put("seq",row.getLong("fseq"));
                map.put("detailid",row.getString("fdetailid"));
                map.put("optioncode",row.getString("foptioncode"));
                map.put("optionname",row.getString("foptionname"));
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 获取卡片明细
     * 
     */
    public static Map<String,Object> getSkillCardOptionDetail(long optionId) {
        String sql = "select fseq,foptionname, foptionjson, foptioncode, fentryid, fdetailid, foptionmodifytime from t_gptas_skillcardoption where fdetailid="+optionId;
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getSkillCardOptionDetail", DBRoute.of("fi"),sql)) {
            // Null means no option with that detail id. Only the first row is used.
            if (!dataSet.hasNext()) {
                return null;
            }
            //自定义实体表加载
            Row row = dataSet.next();
            Map<String, Object> map = new HashMap<String, Object>(3);
            map.put("optionjson",row.getString("foptionjson"));
            map.put("seq",row.getLong("fseq"));
            map.put("detailid",row.getString("fdetailid"));
            return map;
        }
    }

    /**
     * 是否有GPT任务
     * 
     */
    public static Boolean getGPTTask(long taskId) {
        String sql = "select fid from t_gai_process where fenable='1' and fid="+taskId;
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getGPTTask", DBRoute.of("aidb"), sql)) {
            // True only when an enabled process with this id exists.
            return dataSet.hasNext();
        }
    }

    /**
     * 是否有GPT任务的应用场景
     *
     */
    public static boolean hasGPTTaskPrei(long taskId) {
        String sql = "select fbasedataid from t_gai_process_app where fid="+taskId;
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.hasGPTTaskPrei", DBRoute.of("aidb"), sql)) {
            // A process with no application rows may run anywhere.
            if (!dataSet.hasNext()) {
                //未维护应用场景,可执行所有
                return true;
            }
            //有场景,判断当前云与应用
            QFilter numberFilter = new QFilter("number", "=", "fgptas");
            // Looks up the business app numbered "fgptas" to compare its id with each process
            // application row.
            DynamicObject metaInfo = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp",
                    "fid,bizcloud,number",
                    new QFilter[] { numberFilter });
            String bizAppId = metaInfo.getString("id");
            // If that app id is blank, no row can match, so the answer is false.
            if (StringUtils.isBlank(bizAppId)) {
                return false;
            }
            // hasNext did not consume a row, so every application row is checked here.
            while (dataSet.hasNext()) {
                //有场景,判断当前云与应用
                Row row = dataSet.next();
                if (bizAppId.equals(row.getString("fbasedataid"))) {
                    //维护场景包含当前应用
                    return true;
                }
            }
            // The process lists applications, but none is this app.
            return false;
        }

    }


    /**
     * 获取GPT任务详情
     * 
     */
    public static Map<String,Object> getGPTTaskDetail(long taskId) {
        // Only enabled processes with status 'C' count. Otherwise the map stays empty, not null.
        String sql = "select fid,fdesc from t_gai_process where fenable='1' and fstatus='C' and fid="+taskId;
        //自定义实体表加载
        Map<String, Object> map = new HashMap<String, Object>(3);
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getGPTTask", DBRoute.of("aidb"), sql)) {
            if (dataSet.hasNext()){
                Row row = dataSet.next();
                map.put("id",row.getString("fid"));
                map.put("desc",row.getString("fdesc"));
            }
        }
        return map;
    }


    /**
     * 获取GPT表单元数据
     */
    public static String getMetaName(String metanum) {
        String sql = "select fname,flocaleid from t_meta_formdesign_l where fnumber=?";
        //自定义实体表加载
        String fname = "";
        // Reads every locale row and keeps the zh_CN name; the last zh_CN row wins. With none, the
        // result is the empty string.
        try (DataSet dataSet = DB.queryDataSet("HomeSkillHelper.getMetaName", DBRoute.of("sys.meta"), sql, new Object[]{metanum})) {
            while (dataSet.hasNext()){
                Row row = dataSet.next();
                if ("zh_CN".equals(row.getString("flocaleid"))){
                    fname = row.getString("fname");
                }
            }
        }
        return fname;
    }

    /**
     * 更新修改时间
     */
    public static Boolean saveSkillCardOptionUp(long optionId) {
        // Stamps the current time in Timestamp.toString form (yyyy-mm-dd hh:mm:ss.f…).
        String sql = "update t_gptas_skillcardoption set foptionmodifytime='"+new Timestamp(new Date().getTime()).toString()+"'"
                +" where fdetailid="+optionId;
        return DB.execute(DBRoute.of("fi"),sql);
    }
}
