/*
 * Builds the office dashboard data. queryOfficeData loads the offices and makes one OfficeDTO per
 * office with zeroed defaults. It then fills each DTO in a fixed order: unlocked-skill ratio,
 * in-service employees with avatar, star and warning flags, and finally office totals and
 * per-employee savings from grouped skill runtime data. setEmployeeDetailInfo only updates
 * employees that setEmployeeBaseInfo already added, so that order must be kept. The star employee
 * id is kept in the distributed cache under one fixed key, and getMaxSeqShow reports the highest
 * office display sequence.
 */
package kd.fi.fatvs.business.office.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.fi.fatvs.business.office.dto.OfficeDTO;
import kd.fi.fatvs.business.office.dto.OfficeEmployeeDO;
import kd.fi.fatvs.business.office.dto.OfficeInfoDO;
import kd.fi.fatvs.common.cache.FatvsDistributeCache;
import kd.fi.fatvs.common.utils.AmountHelper;
import kd.fi.fatvs.common.utils.DateUtils;

public class OfficeDataHelper {

    private static final Log log = LogFactory.getLog(OfficeDataHelper.class);

    public static List<OfficeDTO> queryOfficeData() {
        QFilter allFil = QFilter.of("1=1");
        // Returns an empty list when no office exists, so every later step can assume at least one
        // office.
        Map<Object, DynamicObject> officeMap = BusinessDataServiceHelper.loadFromCache("fatvs_office", "id,name,seqshow", new QFilter[]{allFil}, "seqshow asc");
        if (CollectionUtils.isEmpty(officeMap)) {
            log.warn("officeMap is empty!");
            return new ArrayList<>(0);
        }
        List<OfficeDTO> officeDTOList = buildOfficeDTOList(officeMap);
        // Shared by the skill, employee and runtime-data queries. getSkillRundata calls and() on
        // this same instance, after the skill and employee loads have already used it.
        QFilter officeIdsFil = new QFilter("office", "in", officeMap.keySet());
        // 所有技能
        Map<Long, List<DynamicObject>> skillMap = getSkillByOfficeId(officeIdsFil);
        // 所有员工
        Collection<DynamicObject> employeeList = getEmployeebyOfficeId(officeIdsFil);
        // getLong yields a primitive, so the grouping key is never null. Offices without
        // in-service employees simply have no key.
        Map<Long, List<DynamicObject>> employeeMap = employeeList.stream().collect(Collectors.groupingBy((p) -> p.getLong("office.id")));
        // 本月标杆
        Long starEmployeeId = getStarEmployeeFromCache();
        log.info("starEmployeeId = " + starEmployeeId);
        // 设置技能数量
        setSkillInfo(officeDTOList, skillMap);
        // 员工基本信息
        Set<Long> alarmMessageEmployees = getAlarmMessageByEmployee(employeeList);
        setEmployeeBaseInfo(officeDTOList, employeeMap, starEmployeeId, alarmMessageEmployees);

        // Rows of a DataSet are read through an iterator. The copy gives setOfficeDetailInfo its
        // own pass, while the original feeds setEmployeeDetailInfo, and try-with-resources closes
        // both.
        try (DataSet skillRundata = getSkillRundata(officeIdsFil)) {
            // 复制
            try(DataSet skillRundataCopy = skillRundata.copy()) {
                // 设置每个部室的总节省人效/总节省资金
                setOfficeDetailInfo(officeDTOList, skillRundataCopy);
                setEmployeeDetailInfo(officeDTOList, skillRundata);
            }
        }

        return officeDTOList;
    }

    private static Set<Long> getAlarmMessageByEmployee(Collection<DynamicObject> employeeList) {
        // Class.toString adds a "class " prefix. The "_1" and "_2" suffixes keep the two queries'
        // keys apart.
        String algoKey = OfficeDataHelper.class + ".getAlarmMessageByEmployee()";
        Set<Long> employees = new HashSet<>(8);
        if (CollectionUtils.isEmpty(employeeList)) {
            return  employees;
        }
        Set<Long> employeeIds = new HashSet<Long>(8);
        for (DynamicObject dy : employeeList) {
            employeeIds.add(dy.getLong("id"));
        }
        if (employeeIds.isEmpty()) {
            return employees;
        }
        String selectAlarmMessage = "id aid,warndetailid,alarmstatus";
        String selectWarnDetail = "id wid,employee.id";
        // 未处理的预警
        QFilter alarmFilter = new QFilter("alarmstatus", "=", "1");
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        // The employee filter applies only to warn details. The left join keeps every unhandled
        // alarm, and alarms whose detail belongs to another employee get a null employee.id.
        try (DataSet alarmDataSet = QueryServiceHelper.queryDataSet(algoKey + "_1", "fatvs_alarmmessage", selectAlarmMessage, alarmFilter.toArray(), null);
             DataSet warnDataSet = QueryServiceHelper.queryDataSet(algoKey + "_2", "fatvs_warndetail", selectWarnDetail, employeeFilter.toArray(), null);
             DataSet alarmWarnDataSet = alarmDataSet.leftJoin(warnDataSet).on("warndetailid", "wid")
                     .select(alarmDataSet.getRowMeta().getFieldNames(), warnDataSet.getRowMeta().getFieldNames()).finish()) {
            for (Row row : alarmWarnDataSet) {
                Long employee = row.getLong("employee.id");
                // Skips joined rows that have no matching employee (null) as well as an id of 0.
                if (null != employee && !employee.equals(0L)) {
                    employees.add(employee);
                }
            }
        }
        return employees;
    }

    /**
     * 构建OfficeDTOList
     *
     * @param officeMap 部室
     * @return
     */
    private static List<OfficeDTO> buildOfficeDTOList(Map<Object, DynamicObject> officeMap) {
        //构造部室
        List<OfficeDTO> officeDTOList = new ArrayList<>(10);
        for (DynamicObject offDynObj : officeMap.values()) {
            OfficeDTO officeDTO = new OfficeDTO();
            // Index 0 is the first selected property, which is id.
            officeDTO.setId(offDynObj.getLong(0));
            officeDTO.setName(offDynObj.getLocaleString("name").getLocaleValue());
            // 设置这个info基本类型
            officeDTO.setInfo(initOfficeInfoDo());
            //构造部室上的人物
            Object seqShow = offDynObj.get("seqshow");
            // A missing seqshow counts as 1. A non-numeric value makes parseInt throw.
            int seq = seqShow == null ? 1 : Integer.parseInt(String.valueOf(seqShow));
            // Cycles the image number through 1..9. For example, seq 9 gives "9" and seq 10 gives
            // "1". Seq 0 gives "0", because Java's remainder keeps the sign.
            officeDTO.setImgUrl(String.valueOf((seq - 1) % 9 + 1));
            officeDTOList.add(officeDTO);
        }
        return officeDTOList;
    }

    /**
     * 构建初始化信息
     * @return 信息
     */
    private static OfficeInfoDO initOfficeInfoDo() {
        // Every office starts with "0" values, so an office without skills or runtime data still
        // shows zeros. Later steps overwrite only the "value" entries.
        OfficeInfoDO infoDO = new OfficeInfoDO();
        Map<String, Object> unlockSkill = new HashMap<>(2);
        unlockSkill.put("name", ResManager.loadKDString("解锁技能", "OfficeDataHelper_0", "fi-fatvs-business", new Object[0]));
        unlockSkill.put("value", "0");
        infoDO.setUnlockSkill(unlockSkill);
        Map<String, Object> saveAllEfficiency = new HashMap<>(2);
        saveAllEfficiency.put("name", ResManager.loadKDString("约节约人效", "OfficeDataHelper_1", "fi-fatvs-business", new Object[0]));
        saveAllEfficiency.put("value", String.format(ResManager.loadKDString("%s人天", "OfficeDataHelper_7", "fi-fatvs-business", new Object[0]), "0"));
        infoDO.setSaveAllEfficiency(saveAllEfficiency);
        Map<String, Object> saveAllEconomy = new HashMap<>(2);
        saveAllEconomy.put("name", ResManager.loadKDString("约节约资金", "OfficeDataHelper_3", "fi-fatvs-business", new Object[0]));
        saveAllEconomy.put("value", String.format(ResManager.loadKDString("%s元", "OfficeDataHelper_8", "fi-fatvs-business", new Object[0]), "0"));
        infoDO.setSaveAllEconomy(saveAllEconomy);
        List<OfficeEmployeeDO> employee = new ArrayList<>(10);
        infoDO.setEmployee(employee);
        return infoDO;
    }

    /**
     * 获取所有技能，按部室分组
     *
     * @param officeIdsFil
     * @return
     */
    private static Map<Long, List<DynamicObject>> getSkillByOfficeId(QFilter officeIdsFil) {
        // 环节、 名称、所属部室、是否解锁
        Collection<DynamicObject> skillList = BusinessDataServiceHelper
                .loadFromCache("fatvs_skill", "id,name,office.id,unlockstatus", new QFilter[]{officeIdsFil}).values();
        // Groups skills by owning office; an office with no skills has no key and keeps its "0"
        // default.
        return skillList.stream().collect(Collectors.groupingBy((p) -> p.getLong("office.id")));
    }

    /**
     * 获取所有平台员工信息
     *
     * @param officeIdsFil
     * @return
     */
    private static Collection<DynamicObject> getEmployeebyOfficeId(QFilter officeIdsFil) {
        // 员工状态 1:在职
        QFilter statusFil = new QFilter("entrystatus", "=", "1");
        // Only employees of the loaded offices with entrystatus "1" are returned, so runtime rows
        // for other employees find no match later.
        return BusinessDataServiceHelper.loadFromCache("fatvs_employee", "id,name,position.name,image,office.id,usertype", new QFilter[]{officeIdsFil, statusFil})
                .values();
    }

    /**
     * Returns the cached id when one is present. Otherwise it picks the employee with the largest
     * summed peoplework in the begintime range from DateUtils, using savemoney to break ties. The
     * result is never null: it is 0 when no runtime data exists.
     */
    public static Long getStarEmployeeFromCache() {
        Long starEmployee = FatvsDistributeCache.get("fatvs_employee_star", Long.class);
        if (starEmployee != null)
            return starEmployee;

        // 查询开始时间和结束时间
        Date now = new Date();
        Date startTime = DateUtils.getFirstMonthDay(now, 1);
        Date endTime = DateUtils.getLastMonthDay(now, 1);

        QFilter timeFil = QFilter.of("begintime >= ? and begintime <= ?", new Object[]{startTime, endTime});
        String algoKey = OfficeDataHelper.class.getName() + ".getStarEmployeeLastMonth()";
        String selFields = String.join(",", "employee", "peoplework", "savemoney");
        Long starEmployeeId = 0L;
        try (DataSet skillRunData = QueryServiceHelper.queryDataSet(algoKey, "fatvs_skill_runtimedata",
                selFields, new QFilter[]{timeFil}, null)) {
            // One row per employee, sorted by peoplework and then savemoney, both descending,
            // keeping the top row. For example, A with 5/100 and B with 5/200 gives B.
            try (DataSet dataGroup = skillRunData.groupBy(new String[]{"employee"}).sum("peoplework")
                    .sum("savemoney").finish().orderBy(new String[]{"peoplework desc", "savemoney desc"}).top(1)) {
                if (dataGroup.hasNext()) {
                    starEmployeeId = dataGroup.next().getLong("employee");
                }
            }
        }
        // 0L is stored as well, so an empty period does not repeat the query while the cache holds
        // the entry.
        FatvsDistributeCache.put("fatvs_employee_star", starEmployeeId);
        return starEmployeeId;
    }

    /**
     * 解锁技能
     *
     * @param officeDTOList
     * @param skillMap
     */
    private static void setSkillInfo(List<OfficeDTO> officeDTOList, Map<Long, List<DynamicObject>> skillMap) {
        for (OfficeDTO officeDTO : officeDTOList) {
            List<DynamicObject> skills = skillMap.get(officeDTO.getId());
            if (CollectionUtils.isEmpty(skills)) {
                continue;
            }
            // Counts unlocked skills against all skills of the office, so 3 unlocked out of 5
            // gives "3/5".
            int count = (int) skills.stream().filter((p) -> p.getBoolean("unlockstatus")).count();
            OfficeInfoDO infoDo = officeDTO.getInfo();
            Map<String, Object> unlockSkill = infoDo.getUnlockSkill();
            unlockSkill.put("value", count + "/" + skills.size());
        }
    }

    /**
     * 员工基本信息，本月标杆
     *
     * @param officeDTOList
     * @param employeeMap
     * @param starEmployeeId
     * @param alarmMessageEmployees
     */
    private static void setEmployeeBaseInfo(List<OfficeDTO> officeDTOList, Map<Long, List<DynamicObject>> employeeMap, Long starEmployeeId, Set<Long> alarmMessageEmployees) {
        // Tenant domain URL, looked up once per call and used for usertype "0" avatars.
        String webUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
        for (OfficeDTO officeDTO : officeDTOList) {
            List<DynamicObject> employees = employeeMap.get(officeDTO.getId());
            if (CollectionUtils.isEmpty(employees)) {
                // An office with no in-service employees is flagged with status "0", and its
                // employee list stays empty.
                officeDTO.setStatus("0");
                continue;
            }
            OfficeInfoDO infoDo = officeDTO.getInfo();
            List<OfficeEmployeeDO> employeeDOList = infoDo.getEmployee();
            OfficeEmployeeDO starEmployeeDO = null;
            for (DynamicObject dynObj : employees) {
                OfficeEmployeeDO employeeDO = new OfficeEmployeeDO();
                Long employeeId = dynObj.getLong("id");
                employeeDO.setId(employeeId);
                employeeDO.setName(dynObj.getString("name"));
                // compareTo compares Long values rather than references. starEmployeeId is
                // non-null because getStarEmployeeFromCache never returns null.
                if (starEmployeeId.compareTo(employeeId) == 0) {
                    employeeDO.setStar(true);
                    starEmployeeDO = employeeDO;
                }
                employeeDO.setPosition(dynObj.getString("position.name"));
                String usertype = dynObj.getString("usertype");
                String imageUrl = dynObj.getString("image");
                if (!StringUtils.isEmpty(imageUrl)) {
                    // For usertype "0", the path from "/images" onward is appended to the tenant
                    // URL, so "x/images/a.png" becomes webUrl + "/images/a.png". Without
                    // "/images", indexOf returns -1 and max keeps the whole string. Other relative
                    // paths go through getImageFullUrl, and values starting with "http" stay as
                    // they are.
                    if ("0".equals(usertype)) {
                        imageUrl = webUrl + imageUrl.substring(Math.max(imageUrl.indexOf("/images"), 0));
                    } else if (!imageUrl.startsWith("http")) {
                        imageUrl = UrlService.getImageFullUrl(imageUrl);
                    }
                }
                employeeDO.setAvatar(imageUrl);
                // Zero placeholders; setEmployeeDetailInfo replaces them for employees that have
                // runtime rows.
                employeeDO.setSaveEfficiency(String.format(ResManager.loadKDString("约节约人效%s人天", "OfficeDataHelper_9",
                        "fi-fatvs-business", new Object[0]), "0"));
                employeeDO.setSaveEconomy(String.format(ResManager.loadKDString("约节约资金%s元", "OfficeDataHelper_10",
                        "fi-fatvs-business", new Object[0]), "0"));
                employeeDO.setWarn(alarmMessageEmployees.contains(employeeId));
                employeeDOList.add(employeeDO);
            }
            if (starEmployeeDO != null) {
                // 将最能干的人放前面
                int idx = employeeDOList.indexOf(starEmployeeDO);
                if (idx > 0) {
                    employeeDOList.set(idx, employeeDOList.get(0));
                    employeeDOList.set(0, starEmployeeDO);
                }
            }
        }
    }

    /**
     * 获取技能小节数据
     *
     * @param officeIdsFil
     * @return
     */
    private static DataSet getSkillRundata(QFilter officeIdsFil) {
        String algoKey = OfficeDataHelper.class.getName() + ".getSkillRundata()";
        String selFields = String.join(",", "office", "employee", "peoplework", "savemoney");
        // Adds the non-zero employee condition to the shared filter, so runtime rows with employee
        // 0 are left out of both office totals and employee figures.
        officeIdsFil.and("employee", "!=", 0);
        DataSet skillRunData = QueryServiceHelper.queryDataSet(algoKey, "fatvs_skill_runtimedata",
                selFields, new QFilter[]{officeIdsFil}, null);
        // One row per (office, employee) pair holding summed peoplework and savemoney. The caller
        // closes the returned DataSet.
        DataSet dataGroup = skillRunData.groupBy(new String[]{"office", "employee"}).sum("peoplework")
                .sum("savemoney").finish();
        return dataGroup;
    }

    /**
     * 每个部室的总节省人效/总节省资金
     *
     * @param officeDTOList
     * @param skillRunData
     */
    private static void setOfficeDetailInfo(List<OfficeDTO> officeDTOList, DataSet skillRunData) {
        Map<Long, List<OfficeDTO>> officeDTOMap = officeDTOList.stream().collect(Collectors.groupingBy((p) -> p.getId()));

        // Regroups the per-employee rows by office, so an office's totals are the sums over its
        // employees; rows with peoplework 2 and 3 give 5.
        DataSet dataGroupByOff = skillRunData.groupBy(new String[]{"office"}).sum("peoplework")
                .sum("savemoney").finish();
        for (Row row : dataGroupByOff) {
            Long officeId = row.getLong("office");
            // The office filter limits rows to loaded offices, so the lookup finds a list. Office
            // ids are unique, so that list holds exactly one DTO.
            OfficeDTO officeDTO = officeDTOMap.get(officeId).get(0);
            OfficeInfoDO infoDO = officeDTO.getInfo();
            BigDecimal peopleWork = row.getBigDecimal("peoplework");
            BigDecimal saveMoney = row.getBigDecimal("savemoney");
            // 每个部室的总节省人效/总节省资金
            infoDO.getSaveAllEfficiency().put("value", AmountHelper.getStrPeopleWork(peopleWork, ""));
            infoDO.getSaveAllEconomy().put("value", AmountHelper.getStrSaveMoney(saveMoney, ""));
        }
    }

    /**
     * 设置员工的人效和金额
     *
     * @param officeDTOList
     * @param skillRunData
     */
    private static void setEmployeeDetailInfo(List<OfficeDTO> officeDTOList, DataSet skillRunData) {
        Map<Long, List<OfficeDTO>> officeDTOMap = officeDTOList.stream().collect(Collectors.groupingBy((p) -> p.getId()));
        for (Row row : skillRunData) {
            Long officeId = row.getLong("office");
            Long employeeId = row.getLong("employee");
            // Same single-DTO lookup as in setOfficeDetailInfo, relying on the office filter.
            OfficeDTO officeDTO = officeDTOMap.get(officeId).get(0);
            List<OfficeEmployeeDO> employeeList = officeDTO.getInfo().getEmployee();
            if (CollectionUtils.isEmpty(employeeList)) {
                continue;
            }
            // p.getId() is a primitive long, so == unboxes employeeId and compares values. Rows
            // for employees not on the card (not in service) match nothing and are skipped.
            employeeList = employeeList.stream().filter((p) -> employeeId == p.getId()).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(employeeList)) {
                continue;
            }
            OfficeEmployeeDO employeeDO = employeeList.get(0);
            BigDecimal peopleWork = row.getBigDecimal("peoplework");
            BigDecimal saveMoney = row.getBigDecimal("savemoney");
            // Replaces the zero placeholder set in setEmployeeBaseInfo with the summed amount for
            // this office and employee pair.
            employeeDO.setSaveEfficiency(String.format(ResManager.loadKDString("约节约人效%s", "OfficeDataHelper_6",
                    "fi-fatvs-business", new Object[0]), AmountHelper.getStrPeopleWork(peopleWork, "")));
            employeeDO.setSaveEconomy(String.format(ResManager.loadKDString("约节约资金%s", "OfficeDataHelper_5",
                    "fi-fatvs-business", new Object[0]), AmountHelper.getStrSaveMoney(saveMoney, "")));
        }
    }

    /**
     * 取出当前系统 部室图片 最大序号
     * @return 最大序号
     */
    public static int getMaxSeqShow() {
        // Reads only the highest seqshow row, with no filter.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("fatvs_office", "seqshow",
                null, "seqshow desc", 1);

        // 0 when no office exists yet.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return 0;
        }
        return dynamicObjects.get(0).getInt("seqshow");
    }
}
