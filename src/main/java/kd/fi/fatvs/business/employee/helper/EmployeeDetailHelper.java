/*
 * Reads skill and skill-runtime records for digital employees. Some methods return flat query
 * rows, others cached entity objects keyed by id. getSkillOperationData works in two passes: it
 * first finds, for each skill, the id of the runtime record with the latest begin time, then loads
 * those records and groups them by skill id. The getEmployAllRunData overloads sum totalcount,
 * peoplework and savemoney over a time window, one employee, or both.
 */
package kd.fi.fatvs.business.employee.helper;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class EmployeeDetailHelper {

    /**
     * <p>
     * 查询员工已分配技能的名称、描述，按解锁状态降序。
     */
    public static DynamicObjectCollection getEmployAllTech(int limit, long employeeId) {

        // Distribution status "1" keeps assigned skills only; limit caps the rows after they are
        // sorted by unlock status, highest value first.
        QFilter qFilter = new QFilter("employee", QCP.equals, employeeId);
        qFilter.and(new QFilter("distributestatus", QCP.equals, "1"));
        return QueryServiceHelper.query(
            "fatvs_skill", "id,unlockstatus,name,description,distributestatus",
            qFilter.toArray(), "unlockstatus desc", limit);
    }

    /**
     * <p>
     * 查询技能类型（用于获取技能名称、描述）
     */
    public static Map<Object, DynamicObject> getSkillFlag(Set<Long> ids) {

        QFilter qFilter = new QFilter("id", QCP.in, ids);
        return BusinessDataServiceHelper.loadFromCache("fatvs_skillflag", qFilter.toArray());
    }

    /**
     * 获取执行操作
     */
    public static Map<Long, List<DynamicObject>> getSkillOperationData(Set<Object> ids) {

        // Returns an empty mutable map without running any query.
        if (ids == null || ids.isEmpty()) {
            return new HashMap<>();
        }

        // 根据技能ID集合查询该技能下最新一条技能记录的ID集合
        QFilter qFilter = new QFilter("skill", QCP.in, ids);
        // 存储每个技能的最新一条技能记录的ID集合
        Map<Object, Object> skillAndDataIdMap = new HashMap<>(ids.size());
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(EmployeeDetailHelper.class + ".getSkillOperationData()",
            "fatvs_skill_runtimedata","id,skill,begintime",qFilter.toArray(),
            "begintime desc");
            DataSet dataSetCopy = dataSet.copy()){
            // Counts distinct skills on a copy so that the original can still be iterated below;
            // the count lets the loop stop once every skill has its row.
            int skillSize = dataSetCopy.count("skill",true);
            // Rows arrive newest begintime first, so the first row seen for a skill is its latest
            // run; for example, a skill with runs at 09:00 and 10:00 maps to the 10:00 record's
            // id.
            for (Row row : dataSet) {
                // Once every distinct skill has an id, the remaining rows are older runs and are
                // skipped.
                if (skillAndDataIdMap.size() == skillSize) {
                    break;
                }
                if (!skillAndDataIdMap.containsKey(row.get("skill"))) {
                    skillAndDataIdMap.put(row.get("skill"), row.get("id"));
                }
            }
        }

        if (!skillAndDataIdMap.isEmpty()) {
            // 根据id批量获取记录值
            qFilter = new QFilter("id", QCP.in, skillAndDataIdMap.values());
            // Loads only the latest record per skill, so after grouping by skill_id each list
            // holds that single record.
            Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache(
                "fatvs_skill_runtimedata", qFilter.toArray());
            Collection<DynamicObject> values = dynamicObjectMap.values();
            if (!CollectionUtils.isEmpty(values)) {
                return values.stream()
                    .collect(Collectors.groupingBy(dy -> dy.getLong("skill_id")));
            }
        }
        // Reached when no runtime rows matched the skills or none of the collected ids loaded.
        return new HashMap<>();
    }

    /**
     * 查询员工的所有技能
     */
    public static DynamicObjectCollection getEmployAllTech(long employeeId) {

        // Unlike the limited overload, this one has no distribution filter or ordering and adds
        // unlocktime.
        QFilter qFilter = new QFilter("employee", QCP.equals, employeeId);
        return QueryServiceHelper.query(
            "fatvs_skill", "id,unlockstatus,name,description,distributestatus,unlocktime", qFilter.toArray());
    }

    /**
     * Returns cached entities keyed by id, filtered by the given distribution status, with
     * skillflag and picturefield included.
     */
    public static Map<Object, DynamicObject> getEmployAllTechLoad(long employeeId, String distributestatus) {

        QFilter qFilter = new QFilter("employee", QCP.equals, employeeId);
        qFilter.and(new QFilter("distributestatus", QCP.equals, distributestatus));
        return BusinessDataServiceHelper.loadFromCache(
            "fatvs_skill", "id,unlockstatus,name,description,distributestatus,unlocktime,skillflag,picturefield", qFilter.toArray(), "unlockstatus desc");
    }

    public static DynamicObjectCollection getEmployAllRunData(Date start, Date end) {
        // Half-open window, begin inclusive and end exclusive, summed over all employees into a
        // single row of totals.
        QFilter timeFil = QFilter.of("begintime >= ? and begintime < ?", new Object[]{start,end});
        return QueryServiceHelper.query(
            "fatvs_skill_runtimedata", "sum(totalcount) totalcount,sum(peoplework) peoplework,sum(savemoney) savemoney", timeFil.toArray()
        );
    }
    public static DynamicObjectCollection getEmployAllRunData(Date start, Date end, long employeeId) {
        QFilter timeFil = QFilter.of("begintime >= ? and begintime < ?", new Object[]{start,end});
        timeFil.and(new QFilter("employee",QCP.equals,employeeId));
        return QueryServiceHelper.query(
            "fatvs_skill_runtimedata", "sum(totalcount) totalcount,sum(peoplework) peoplework,sum(savemoney) savemoney", timeFil.toArray()
        );
    }

    /**
     * Sums every run of one employee with no time limit.
     */
    public static DynamicObjectCollection getEmployAllRunData(long employeeId) {
        QFilter qFilter = new QFilter("employee", QCP.equals, employeeId);
        return QueryServiceHelper.query(
            "fatvs_skill_runtimedata", "sum(totalcount) totalcount,sum(peoplework) peoplework,sum(savemoney) savemoney", qFilter.toArray()
        );
    }


}
