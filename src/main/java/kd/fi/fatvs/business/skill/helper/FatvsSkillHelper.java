/*
 * Holds static query helpers over the skill entity fatvs_skill, its run data
 * fatvs_skill_runtimedata, pull records fatvs_skillruntimeflag, indicators fatvs_skill_index and
 * warning details fatvs_warndetail. Methods built on BusinessDataServiceHelper return loaded
 * DynamicObject arrays or single objects, and those built on QueryServiceHelper return
 * DynamicObjectCollection rows. Each query selects only the listed fields, so callers can read
 * only those properties. No state is shared, and the only write is adjustOffice, which loads a
 * skill and then updates its office.
 */
package kd.fi.fatvs.business.skill.helper;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 技能相关查询
 */
public class FatvsSkillHelper {

    /**
     * 通过id获取技能实体
     */
    public static DynamicObject getSkillInfoById(Long skillId){
        // Dotted paths such as office.name and employee.name read the referenced object's name
        // through the reference within the same load.
        String selectProperties="id,number,laborefficiency,laborcost,name,office.name,description,employee.name,skillflag," +
                "formid,modifytime,picturefield,displaymode,preset";
        QFilter filters = new QFilter("id","=", skillId);
        return BusinessDataServiceHelper.loadSingle("fatvs_skill", selectProperties, new QFilter[]{filters});
    }

    /**
     * 通过编码获取技能实体
     */
    public static DynamicObject getSkillInfoByNum(String skillNum){
        // Unlike the load by id, this one selects office and employee as whole references, adds
        // unlockstatus and url, and leaves out number.
        String selectProperties="id,unlockstatus,laborefficiency,laborcost,name,office,description,employee,skillflag,url";
        QFilter filters = new QFilter("number","=", skillNum);
        return BusinessDataServiceHelper.loadSingle("fatvs_skill", selectProperties, new QFilter[]{filters});
    }

    /**
     * 通过ids获取技能实体信息
     */
    public static DynamicObject[] getSkillInfoByIds(List<Long> skillIds){
        String selectProperties="id,employee,distributestatus,distributetime,modifytime";
        QFilter filters = new QFilter("id","in", skillIds);
        return BusinessDataServiceHelper.load("fatvs_skill", selectProperties, new QFilter[]{filters});
    }

    /**
     * 获取最新一条技能执行数据
     * @param skillId 技能id
     */
    public static DynamicObjectCollection getNewestSkillRuntimeData(Long skillId){
        QFilter qFilter = new QFilter("skill", "=", skillId);
        String orderBys = "begintime desc";
        String selectProperties="id,skill";
        // Sorting by begintime descending and keeping one row selects the newest run. This first
        // pass reads only id and skill.
        DynamicObjectCollection skillRuntimeDatas = QueryServiceHelper.query("fatvs_skill_runtimedata", selectProperties, new QFilter[] {qFilter },orderBys,1);
        if(CollectionUtils.isEmpty(skillRuntimeDatas)){
            // Returns null rather than an empty collection when the skill has no run data, so
            // callers must check for null.
            return null;
        }
        // 根据id查询子表数据
        selectProperties="id,entryentity.paramname,entryentity.paramvalue,entryentity.paramnum";
        // A second query on that single id fetches the entry rows' paramname, paramvalue and
        // paramnum.
        long id = skillRuntimeDatas.get(0).getLong("id");
        qFilter = new QFilter("id", "=", id);
        return QueryServiceHelper.query("fatvs_skill_runtimedata", selectProperties, new QFilter[] {qFilter });
    }

    /**
     * 获取员工不为空的技能执行数据
     * @param skillId 技能id
     */
    public static DynamicObjectCollection getAllSkillRuntimeData(Long skillId){
        QFilter qFilter = new QFilter("skill", "=", skillId);
        // 排除员工为空的数据
        qFilter.and("employee","!=",0);
        String orderBys = "begintime desc";
        String selectProperties="id,skill,totalcount,peoplework,savemoney";
        // No row limit is set, so every matching run comes back, newest first.
        return QueryServiceHelper.query("fatvs_skill_runtimedata", selectProperties, new QFilter[] {qFilter },orderBys);
    }

    /**
     * 获取所有的技能数据
     */
    public static DynamicObject[] getAllSkillInfo(){
        String selectProperties="id,number,unlocktime,modifytime,unlockstatus,unlocktype,belongapp,licgroup,mulbelongapp";
        // A null filter array loads every skill record.
        return BusinessDataServiceHelper.load("fatvs_skill", selectProperties, null);
    }

    /**
     * 验证多选的技能中是否存在已下发的
     */
    public static boolean skillAlreadyDistribute(List<Long> skillIds){
        QFilter qFilter = new QFilter("id", "in", skillIds);
        // The result is true as soon as any of the given ids has distributestatus '1'. For
        // example, ids [a, b] where only b is distributed give true.
        QFilter filter = new QFilter("distributestatus", "=", '1');
        return QueryServiceHelper.exists("fatvs_skill",new QFilter[] {qFilter,filter});
    }

    /**
     * 验证多选的技能中是否存在下发状态为0的
     */
    public static boolean skillAlreadyCancelDistribute(List<Long> skillIds){
        QFilter qFilter = new QFilter("id", "in", skillIds);
        // Works the same way as the method above but looks for status '0', so one undistributed id
        // among many is enough to return true.
        QFilter filter = new QFilter("distributestatus", "=", '0');
        return QueryServiceHelper.exists("fatvs_skill",new QFilter[] {qFilter,filter});
    }

    /**
     * 根据状态查询技能表
     * @param unlockStatus 解锁状态
     */
    public static DynamicObject[] getSkillInfoByStatus(String unlockStatus){
        QFilter qFilter = new QFilter("unlockstatus", "=", unlockStatus);
        String selectProperties="id,number,unlocktime,modifytime,unlockstatus,unlocktype," +
                "belongapp,licgroup,classpath,employee,office,laborefficiency,laborcost," +
                "preset,mulbelongapp,calculation";
        // toArray wraps the single filter into the array form that load expects.
        return BusinessDataServiceHelper.load("fatvs_skill", selectProperties, qFilter.toArray());
    }

    /**
     * 根据指定技能列表查询数据拉取记录
     * @param skillIds 技能id
     */
    public static DynamicObject[] getPullDataInfo(Set<Long> skillIds){
        QFilter qFilter = new QFilter("skill", "in", skillIds);
        String selectProperties="id,number,skill,latesttime,modifytime,createtime";
        return BusinessDataServiceHelper.load("fatvs_skillruntimeflag", selectProperties, qFilter.toArray());
    }

    public static DynamicObject[] getSkillDataByNumber(String skillNumber,Date begin,Date end) {
        QFilter qFilter = new QFilter("number", "=", skillNumber);
        // Both bounds are inclusive, and the time filter is joined with the number filter by and.
        // For example, a run starting exactly at end still matches.
        QFilter timeFil = QFilter.of("begintime >= ? and begintime <= ?", new Object[]{begin, end});
        qFilter.and(timeFil);
        String selectProperties = "id,skill,totalcount,peoplework,savemoney";
        return BusinessDataServiceHelper.load("fatvs_skill_runtimedata", selectProperties, qFilter.toArray());
    }

    public static DynamicObjectCollection getSkillDataLatest(String skillNumber) {
        QFilter qFilter = new QFilter("number", "=", skillNumber);
        String selectProperties = "id,skill,totalcount,peoplework,savemoney";
        // No sort or limit is applied here, so every run record with this number is returned.
        return QueryServiceHelper.query("fatvs_skill_runtimedata", selectProperties, qFilter.toArray());
    }

    public static DynamicObject[] getSkillIndexBySkillIds(Set<Long> skillIds){
        // Returns the indicators of all given skills in one array, and the skill field lets
        // callers group them.
        QFilter qFilter = new QFilter("skill", "in", skillIds);
        String selectProperties="number,name,valuetype,skill";
        return BusinessDataServiceHelper.load("fatvs_skill_index", selectProperties, qFilter.toArray());
    }

    public static DynamicObject[] getSkillWarn(Long skillId){
        QFilter qFilter = new QFilter("skill", "=", skillId);
        String selectProperties="id,number,skill,skillindex,indextype,minvalue,maxvalue,comparestatus,alarmvalue";
        return BusinessDataServiceHelper.load("fatvs_warndetail", selectProperties, qFilter.toArray());
    }

    public static DynamicObject[] getSkillWarnEnable(Long skillId){
        QFilter qFilter = new QFilter("skill", "=", skillId);
        // Matches getSkillWarn but keeps only rows whose enable is "1".
        qFilter.and("enable","=","1");
        String selectProperties="id,number,skill,skillindex,indextype,minvalue,maxvalue,comparestatus,alarmvalue";
        return BusinessDataServiceHelper.load("fatvs_warndetail", selectProperties, qFilter.toArray());
    }

    public static DynamicObject[] getSkillWarnList(List<Long> skillList){
        QFilter qFilter = new QFilter("skill", "in", skillList);
        // Selects position, employee, enable and modifytime in place of the threshold fields that
        // the per-skill warning queries read.
        String selectProperties="id,number,skill,position,employee,enable,modifytime";
        return BusinessDataServiceHelper.load("fatvs_warndetail", selectProperties, qFilter.toArray());
    }

    public static void adjustOffice(long skillId, long officeId) {
        QFilter qFilter = new QFilter("id", "=", skillId);
        String selectProperties = "office";
        // Only office is loaded. It is then set to the raw id, and update writes the change back.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("fatvs_skill", selectProperties, qFilter.toArray());
        dynamicObject.set("office", officeId);
        SaveServiceHelper.update(dynamicObject);
    }

    public static DynamicObjectCollection anySkillAssigned(long[] officeIds) {
        QFilter qFilter = new QFilter("office", "in", officeIds);
        // Returns one row per skill referencing any of the given offices, with its unlockstatus,
        // for the caller to check.
        return QueryServiceHelper.query("fatvs_skill", "id,office,unlockstatus", qFilter.toArray());
    }
}
