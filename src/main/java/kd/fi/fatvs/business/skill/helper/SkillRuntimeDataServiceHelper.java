/*
 * Turns skill run results into fatvs_skill_runtimedata records and answers an external push call.
 * A pushed map is parsed into a DTO and checked against the skill's unlock status. It is then
 * inserted, or written over an existing record that has the same skill number and begin time. The
 * batch pull path builds one record per run result and can turn running totals into per-record
 * deltas against a baseline. It creates fatvs_skill_index entries for parameter numbers it has not
 * seen, builds alarm messages for numbers it has seen, then saves indexes, alarms and runtime
 * records in that order. peoplework and savemoney come from the count and the skill's
 * laborefficiency and laborcost.
 */
package kd.fi.fatvs.business.skill.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fatvs.business.skill.dto.SkillRuntimeDataDto;
import kd.fi.fatvs.common.constant.CompareStatus;
import kd.fi.fatvs.common.utils.DateUtils;

public class SkillRuntimeDataServiceHelper {

    private static final Log logger = LogFactory.getLog(SkillRuntimeDataServiceHelper.class);

    /**
     * The count is multiplied by this factor to get peoplework, and savemoney divides it out
     * again. Apart from rounding, savemoney therefore equals count × laborcost ÷ laborefficiency.
     */
    private static final BigDecimal monthdays = new BigDecimal("21.75");

    /**
     * Upper limit for peoplework and savemoney, applied only in setSaveMoneyPeopleWork: thirteen
     * integer digits and two decimals.
     */
    private static final BigDecimal maxValue = new BigDecimal("9999999999999.99");

    /**
     * Batch entry point. indexIds is changed in place: every index number not already in it is
     * added. A caller that reuses the set across calls therefore decides which parameters count as
     * known.
     */
    public static void pullRuntimeDataList(Set<String> indexIds, DynamicObject skillInfo, List<SkillRunResult> skillRunResults) {
        addSkillRuntimeDataList(indexIds, skillRunResults, skillInfo);
    }

    /**
     * An existing flag record only gets new modifytime and latesttime values. createtime, number
     * and skill are written only when a new fatvs_skillruntimeflag record is created. Either way
     * the record is saved at once.
     */
    public static void saveRuntimeFlag(Map<Long, DynamicObject> skillRuntimeObj, long skillId, String skillNum, Date latestTime) {
        DynamicObject dynamicObject = skillRuntimeObj.get(skillId);
        if(dynamicObject != null) {
            dynamicObject.set("modifytime", new Date());
            dynamicObject.set("latesttime", latestTime);
        } else {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject("fatvs_skillruntimeflag");
            dynamicObject.set("createtime", new Date());
            dynamicObject.set("modifytime", new Date());
            dynamicObject.set("latesttime", latestTime);
            dynamicObject.set("number", skillNum);
            dynamicObject.set("skill", skillId);
        }
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * Single-result pull. It saves keyed on skill number and getDate(), with no unlock check,
     * unlike pushRuntimeData.
     */
    public static void pullRuntimeData(SkillRunResult skillRunResult) {
        saveRuntimeData(skillRunResult);
    }

    /**
     * Errors while parsing, validating or looking up the skill are caught and returned as a
     * failure map that carries the exception message. A skill that is not unlocked gets a success
     * result and nothing is saved. saveRuntimeData runs outside the try block, so its exceptions
     * reach the caller instead of becoming a failure map.
     */
    public static Map<String, Object> pushRuntimeData(Map<String, Object> map) {
        SkillRuntimeDataDto skillRuntimeDataDto;
        try {
            skillRuntimeDataDto = getSkillDataDto(map);
            Boolean alreadyUnlock = skillAlreadyUnlock(skillRuntimeDataDto);
            if (!alreadyUnlock) {
                return getSuccessResult();
            }
        }catch (Exception e) {
            logger.error("获取接口传入参数报错：" + e.getMessage(), e);
            return getFailedResult(e.getMessage());
        }
        saveRuntimeData(skillRuntimeDataDto);
        return getSuccessResult();
    }

    /**
     * Throws KDBizException when no skill has the number; pushRuntimeData turns that into a
     * failure result. Otherwise it returns the skill's unlockstatus field.
     */
    private static Boolean skillAlreadyUnlock(SkillRuntimeDataDto skillRuntimeDataDto) {
        String skillNum = skillRuntimeDataDto.getSkillNum();
        DynamicObject skillInfoByNum = FatvsSkillHelper.getSkillInfoByNum(skillNum);
        if(skillInfoByNum == null ) {
            throw new KDBizException(String.format(ResManager.loadKDString("%s技能不存在", "SkillDataDto_1", "fi-fatvs-business"), skillNum));
        }
        return skillInfoByNum.getBoolean("unlockstatus");
    }

    /**
     * Looks up an existing record whose begintime equals getDate() for the same skill number. With
     * no match it inserts; with a match it updates that record.
     */
    private static void saveRuntimeData(SkillRunResult skillRuntimeDataDto) {
        DynamicObject skillRuntimeData = querySkillRuntimeData(skillRuntimeDataDto.getSkillNum(),
                skillRuntimeDataDto.getDate());
        if (skillRuntimeData == null) {
            addSkillRuntimeData(skillRuntimeDataDto);
        } else {
            updateSkillRuntimeData(skillRuntimeDataDto, skillRuntimeData);
        }
    }

    /**
     * Insert path for single results. begintime comes from getDate() and no endtime is set, unlike
     * createRuntimeData, which uses the start and end times.
     */
    private static void addSkillRuntimeData(SkillRunResult skillRuntimeDataDto) {
        DynamicObject runtimeData = BusinessDataServiceHelper.newDynamicObject("fatvs_skill_runtimedata");
        runtimeData.set("totalcount", skillRuntimeDataDto.getTotalCount());
        runtimeData.set("failcount", skillRuntimeDataDto.getFailCount());
        runtimeData.set("runtimejson_tag", JSONObject.toJSONString(skillRuntimeDataDto));
        runtimeData.set("begintime", skillRuntimeDataDto.getDate());
        runtimeData.set("enable", '1');
        runtimeData.set("status", 'C');
        runtimeData.set("createtime", new Date());
        runtimeData.set("modifytime", new Date());
        // The skill is fetched again by number here; its employee, office and id are copied onto
        // the record.
        DynamicObject skillInfo = FatvsSkillHelper.getSkillInfoByNum(skillRuntimeDataDto.getSkillNum());
        runtimeData.set("employee", skillInfo.get("employee"));
        runtimeData.set("office", skillInfo.get("office"));
        runtimeData.set("skill", skillInfo.get("id"));

        runtimeData.set("number", skillRuntimeDataDto.getSkillNum());
        BigDecimal laborefficiency = Optional.ofNullable(skillInfo.getBigDecimal("laborefficiency")).orElse(BigDecimal.ZERO);
        BigDecimal laborcost = Optional.ofNullable(skillInfo.getBigDecimal("laborcost")).orElse(BigDecimal.ZERO);
        // If either rate is missing or zero, the method logs and returns before saving, so no
        // record is written for this result.
        if(BigDecimal.ZERO.compareTo(laborefficiency )  == 0 || BigDecimal.ZERO.compareTo(laborcost) == 0) {
            logger.error(String.format("%s laborefficiency or laborcost is empty.", skillInfo.getString("number")));
            return;
        }
        runtimeData.set("laborefficiency", laborefficiency);
        runtimeData.set("laborcost", laborcost);
        // Example: totalcount 100, laborefficiency 50, laborcost 8700 gives peoplework 100 × 21.75
        // ÷ 50 = 43.5. savemoney is then 43.5 × 8700 ÷ 21.75 = 17400. Both are rounded to 6
        // decimals, with no upper limit on this path.
        BigDecimal totalCount = new BigDecimal(skillRuntimeDataDto.getTotalCount() + "");
        BigDecimal peoplework = totalCount.multiply(monthdays)
                .divide(laborefficiency, 6, RoundingMode.HALF_UP);
        BigDecimal savemoney = peoplework.multiply(laborcost)
                .divide(monthdays, 6, RoundingMode.HALF_UP);
        runtimeData.set("peoplework", peoplework);
        runtimeData.set("savemoney", savemoney);
        DynamicObjectCollection entryentity = runtimeData.getDynamicObjectCollection("entryentity");
        List<Map<String, String>> paramDataList = skillRuntimeDataDto.getData();
        // Entries on this path carry only the parameter name and value. There is no number and no
        // explicit seq.
        if(!CollectionUtils.isEmpty(paramDataList)) {
            for(Map<String, String> paramMap : paramDataList) {
                DynamicObject dstInfo = entryentity.addNew();
                dstInfo.set("paramname", paramMap.get("name"));
                dstInfo.set("paramvalue", paramMap.get("value")); //简单值
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{runtimeData});
    }

    /**
     * The cumulative baseline is computed once. Each result becomes an unsaved record with a
     * pre-assigned id, and its parameters become entry rows plus either new index records or alarm
     * checks. All objects are saved at the end in three batches.
     */
    private static void addSkillRuntimeDataList(Set<String> indexIds, List<SkillRunResult> skillRuntimeDataDtos, DynamicObject skillInfo) {
        int total = getBaselineTotal(skillInfo);
        long skillId = skillInfo.getLong("id");
        // Enabled warn details are grouped by the number of their skillindex. createSkillIndex
        // stores numbers as skillId_number, the same string createAlarmMessage looks up. When
        // there are no warn details, the map stays null and no alarms are built.
        DynamicObject[] skillWarn = FatvsSkillHelper.getSkillWarnEnable(skillId);
        Map<String, List<DynamicObject>> warnDetailMap = null;
        if(skillWarn.length > 0){
            List<DynamicObject> objectList = Arrays.asList(skillWarn);
            warnDetailMap = objectList.stream().collect(Collectors.groupingBy(warnDetail -> ((DynamicObject) warnDetail.get("skillindex")).getString("number"))
            );
        }
        DynamicObject[] dynamicObjects = new DynamicObject[skillRuntimeDataDtos.size()];
        int i = 0;
        List<DynamicObject> indexDys = new ArrayList<>(8);
        List<DynamicObject> alarmDys = new ArrayList<>(8);
        // generate ids
        long[] ids = DB.genGlobalLongIds(skillRuntimeDataDtos.size());
        for (SkillRunResult skillRuntimeDataDto : skillRuntimeDataDtos) {
            DynamicObject runtimeData = createRuntimeData(skillRuntimeDataDto, skillInfo);
            runtimeData.set("id",ids[i]);
            Integer runningTotal = skillRuntimeDataDto.getTotalCount();
            String calculation = skillInfo.getString("calculation");
            // With calculation "1" or "2", reported counts are running totals and each record
            // stores the difference from the previous one. Example: baseline 40 and results
            // reporting 55 then 70 store 15 and 15, and total ends at 70. A running total below
            // the previous one yields a negative stored count.
            if (StringUtils.isNotEmpty(calculation) && (calculation.equals("1") || calculation.equals("2") )) {
                runtimeData.set("totalcount", runningTotal - total);
                // The labour figures that createRuntimeData computed from the raw total are
                // recomputed from the delta.
                setSaveMoneyPeopleWork(runtimeData, runtimeData.getInt("totalcount"));
                total = runningTotal;
            }
            DynamicObjectCollection entryentity = runtimeData.getDynamicObjectCollection("entryentity");
            List<Map<String, String>> paramDataList = skillRuntimeDataDto.getData();
            if(!CollectionUtils.isEmpty(paramDataList)) {
                // Entry rows are numbered from 1 within each record, in the order the parameters
                // arrive.
                int seq = 1;
                for(Map<String, String> paramMap : paramDataList) {
                    String indexNumber = skillId  + "_" + paramMap.get("number");
                    DynamicObject dstInfo = entryentity.addNew();
                    dstInfo.set("paramname", paramMap.get("name"));
                    dstInfo.set("paramvalue", paramMap.get("value"));
                    dstInfo.set("paramnum", paramMap.get("number"));
                    dstInfo.set("seq", seq);
                    seq++;
                    // Set.add returns true only for a number not yet in the set. Its first
                    // occurrence creates an index record and skips the alarm check. Only numbers
                    // already in the set are checked for alarms, including numbers seen earlier in
                    // this same batch.
                    if(indexIds.add(indexNumber)) {
                        // create skill index
                        indexDys.add(createSkillIndex(skillId, indexNumber, paramMap));
                    } else {
                        DynamicObject alarmMessage = createAlarmMessage(warnDetailMap, indexNumber, runtimeData, paramMap, skillInfo);
                        if(!Objects.isNull(alarmMessage)){
                            alarmDys.add(alarmMessage);
                        }
                    }
                }
            }
            dynamicObjects[i] = runtimeData;
            i++;
        }
        // Indexes are saved before alarms, and alarms before runtime records. Each group is one
        // save call, and an empty group is not saved.
        if(!CollectionUtils.isEmpty(indexDys)) {
            // create index
            SaveServiceHelper.save(indexDys.toArray(new DynamicObject[0]));
        }
        if(!CollectionUtils.isEmpty(alarmDys)) {
            // create alarm
            SaveServiceHelper.save(alarmDys.toArray(new DynamicObject[0]));
        }
        if(dynamicObjects.length > 0 ) {
            // save runtime data
            SaveServiceHelper.save(dynamicObjects);
        }
    }

    /**
     * Returns null, meaning no alarm, in these cases: there is no warn configuration for the
     * index; the first warn detail's indextype differs from the parameter's valueType; the value
     * or alarmvalue is blank; or the value is not a decimal. Only the first warn detail for an
     * index number is used.
     */
    private static DynamicObject createAlarmMessage(Map<String, List<DynamicObject>> warnDetailMap, String indexNumber, DynamicObject runtimeData,
                                                    Map<String, String> paramMap, DynamicObject skillInfo) {
        if(CollectionUtils.isEmpty(warnDetailMap)) {
            return null;
        }
        List<DynamicObject> warnDetails = warnDetailMap.get(indexNumber);
        if(CollectionUtils.isEmpty(warnDetails)) {
            return null;
        }
        DynamicObject warnDetail = warnDetails.get(0);
        String alarmvalue = warnDetail.getString("alarmvalue");
        String indextype = warnDetail.getString("indextype");
        String number = paramMap.get("number");
        String value = paramMap.get("value");
        String valueType = paramMap.get("valueType");
        String alarmstatus = "0";
        // The patterns accept an optional sign, an integer part without leading zeros and at most
        // two decimals, with an optional trailing percent sign in the second pattern. For example,
        // "-3", "12.5" and "12.5%" pass, while "012" and "1.234" return null.
        if(StringUtils.isBlank(valueType) || !indextype.equals(valueType) || StringUtils.isBlank(value) || StringUtils.isBlank(alarmvalue)
                || !(value.matches("^(\\-|\\+)?(0|[1-9][0-9]*)(\\.[0-9]{1,2})?$") || value.matches("^(\\-|\\+)?(0|[1-9][0-9]*)(\\.[0-9]{1,2})?%$"))) {
            return null;
        }
        // Only value types "0" and "1" go on to the comparison.
        if(!"0".equals(valueType) && !"1".equals(valueType)) {
            return null;
        }
        // The message is built whether or not the threshold is crossed. alarmstatus is "1" when
        // checkAlarmWhetherError is true and "0" otherwise, so every checked value leaves a
        // record.
        if(checkAlarmWhetherError(value, warnDetail)) {
            alarmstatus = "1";
        }
        DynamicObject alarmMessage = BusinessDataServiceHelper.newDynamicObject("fatvs_alarmmessage");
        alarmMessage.set("warndetailid", warnDetail.getLong("id"));
        alarmMessage.set("runtimedata", runtimeData.getLong("id"));
        alarmMessage.set("alarmtime", new Date());
        alarmMessage.set("alarmstatus", alarmstatus);
        alarmMessage.set("indexvalue", paramMap.get("value"));
        // A random UUID with its dashes removed, followed by the parameter number, so each message
        // gets a distinct number even for the same parameter.
        alarmMessage.set("number", UUID.randomUUID().toString().replace("-", "") + "_"  + number);
        return alarmMessage;
    }

    /**
     * Compares value with alarmvalue using the operator in comparestatus. Any status other than
     * the four CompareStatus values gives false. Example: value "15", alarmvalue "10" and
     * GREATER_THAN give true, while LESS_AND_EQUAL_THAN gives false. new BigDecimal throws
     * NumberFormatException if either string is not numeric after the percent handling.
     */
    public static boolean checkAlarmWhetherError(String value, DynamicObject warnDetail) {
        String comparestatus = warnDetail.getString("comparestatus");
        String alarmvalue = warnDetail.getString("alarmvalue");
        String indextype = warnDetail.getString("indextype");
        if("1".equals(indextype)) {
            // Type "1" values are percentages. A trailing "%" is cut from either side before they
            // are parsed, so "12.5%" and "12.5" both become 12.5.
            value = value.endsWith("%") ? value.substring(0, value.length() - 1) : value;
            alarmvalue = alarmvalue.endsWith("%") ? alarmvalue.substring(0, alarmvalue.length() - 1) : alarmvalue;
        }
        BigDecimal valueBig = new BigDecimal(value);
        BigDecimal alarmBig = new BigDecimal(alarmvalue);
        int compareTo = valueBig.compareTo(alarmBig);
        return (comparestatus.equals(CompareStatus.GREATER_THAN.getStatus()) && compareTo > 0) ||
                (comparestatus.equals(CompareStatus.LESS_THAN.getStatus()) && compareTo < 0) ||
                (comparestatus.equals(CompareStatus.GREATER_AND_EQUAL_THAN.getStatus()) && compareTo >= 0) ||
                (comparestatus.equals(CompareStatus.LESS_AND_EQUAL_THAN.getStatus()) && compareTo <= 0);

    }

    /**
     * Direct SQL on the fi route, outside the ORM. Every runtime-data row of skillId whose office
     * is officeId is moved to desOfficeId; rows of other skills or offices are left as they are.
     */
    public static void adjustSkillRuntimeData(long skillId, long officeId, long desOfficeId) {
        DB.execute(DBRoute.of("fi"),
                "update t_fatvs_skillruntimedata set foffice = ? where foffice = ? and fskill = ?;",
                new Object[]{desOfficeId, officeId, skillId});
    }

    /**
     * The record's number is the composite skillId_number key, which is also what indexIds holds
     * and what the warn-detail map is keyed by. The record is returned unsaved.
     */
    private static DynamicObject createSkillIndex(long skillId, String indexNumber, Map<String, String> paramMap) {
        DynamicObject skillIndexDy = BusinessDataServiceHelper.newDynamicObject("fatvs_skill_index");
        skillIndexDy.set("number", indexNumber);
        skillIndexDy.set("name", paramMap.get("name"));
        skillIndexDy.set("valuetype", paramMap.get("valueType"));
        skillIndexDy.set("skill", skillId);
        skillIndexDy.set("enable", '1');
        skillIndexDy.set("status", 'C');
        return skillIndexDy;
    }

    /**
     * Starting point for the cumulative deltas. For "1", it sums totalcount over the records
     * getSkillDataByNumber returns between DateUtils.getFirstMonthDay(now, 0) and now. For "2", it
     * sums the records from getSkillDataLatest. Any other mode gives 0, which the caller does not
     * use.
     */
    private static int getBaselineTotal(DynamicObject skillInfo) {
        int total = 0;
        String number = skillInfo.getString("number");
        String calculation = skillInfo.getString("calculation");
        if ("1".equals(calculation)) {
            logger.info("this skill number is zbcxjqr");
            Date date = new Date();
            DynamicObject[] dataByNumber = FatvsSkillHelper.getSkillDataByNumber(number,DateUtils.getFirstMonthDay(date,0),date);
            if(dataByNumber.length>0){
                for (int i=0;i< dataByNumber.length;i++){
                    total += dataByNumber[i].getInt("totalcount");
                }
            }
        }else if("2".equals(calculation)){
            DynamicObjectCollection skillDataLatest = FatvsSkillHelper.getSkillDataLatest(number);
            for(DynamicObject runtimeData: skillDataLatest){
                total += runtimeData.getInt("totalcount");
            }
        }
        return total;
    }

    /**
     * Builds an unsaved record with start and end time. Missing rates are stored as 0, and unlike
     * addSkillRuntimeData the record is kept even then. The caller adds the id and the entry rows.
     */
    private static DynamicObject createRuntimeData(SkillRunResult skillRuntimeDataDto,
                                                    DynamicObject skillInfo) {
        DynamicObject runtimeData = BusinessDataServiceHelper.newDynamicObject("fatvs_skill_runtimedata");
        runtimeData.set("totalcount", skillRuntimeDataDto.getTotalCount());
        runtimeData.set("failcount", skillRuntimeDataDto.getFailCount());
        runtimeData.set("runtimejson_tag", JSONObject.toJSONString(skillRuntimeDataDto));
        runtimeData.set("begintime", skillRuntimeDataDto.getStartTime());
        runtimeData.set("endtime", skillRuntimeDataDto.getEndTime());
        runtimeData.set("enable", '1');
        runtimeData.set("status", 'C');
        runtimeData.set("createtime", new Date());
        runtimeData.set("modifytime", new Date());
        runtimeData.set("employee", skillInfo.get("employee"));
        runtimeData.set("office", skillInfo.get("office"));
        runtimeData.set("skill", skillInfo.getLong("id"));

        runtimeData.set("number", skillRuntimeDataDto.getSkillNum());
        BigDecimal laborefficiency = Optional.ofNullable(skillInfo.getBigDecimal("laborefficiency")).orElse(BigDecimal.ZERO);
        BigDecimal laborcost = Optional.ofNullable(skillInfo.getBigDecimal("laborcost")).orElse(BigDecimal.ZERO);
        runtimeData.set("laborefficiency", laborefficiency);
        runtimeData.set("laborcost", laborcost);
        setSaveMoneyPeopleWork(runtimeData, skillRuntimeDataDto.getTotalCount());
        return runtimeData;
    }

    /**
     * A null or zero efficiency leaves peoplework at 0, and savemoney then becomes 0 as well.
     * savemoney is computed from the uncapped peoplework, and each value is capped separately at
     * maxValue. Results are rounded to 6 decimals.
     */
    private static void setSaveMoneyPeopleWork(DynamicObject runtimeData, Integer totalCountInt) {
        BigDecimal laborefficiency = runtimeData.getBigDecimal("laborefficiency");
        BigDecimal laborcost = runtimeData.getBigDecimal("laborcost");
        BigDecimal totalCount = new BigDecimal(totalCountInt + "");
        BigDecimal peoplework = BigDecimal.ZERO;
        if (laborefficiency != null && laborefficiency.compareTo(BigDecimal.ZERO) != 0) {
            peoplework = totalCount.multiply(monthdays)
                    .divide(laborefficiency, 6, RoundingMode.HALF_UP);
        }
        BigDecimal savemoney = peoplework.multiply(laborcost)
                .divide(monthdays, 6, RoundingMode.HALF_UP);
        if (peoplework.compareTo(maxValue) > 0) {
            peoplework = maxValue;
        }
        if (savemoney.compareTo(maxValue) > 0) {
            savemoney = maxValue;
        }
        runtimeData.set("peoplework", peoplework);
        runtimeData.set("savemoney", savemoney);
    }

    /**
     * Overwrites counts, JSON and modifytime, and refreshes employee and office from the skill's
     * current data. begintime, number and the stored rates stay as they are.
     */
    private static void updateSkillRuntimeData(SkillRunResult skillRuntimeDataDto,
                                                DynamicObject skillRuntimeData) {

        DynamicObject skillInfo = FatvsSkillHelper.getSkillInfoByNum(skillRuntimeDataDto.getSkillNum());
        skillRuntimeData.set("employee", skillInfo.get("employee"));
        skillRuntimeData.set("office", skillInfo.get("office"));
        skillRuntimeData.set("modifytime", new Date());
        skillRuntimeData.set("totalcount", skillRuntimeDataDto.getTotalCount());
        skillRuntimeData.set("failcount", skillRuntimeDataDto.getFailCount());
        skillRuntimeData.set("runtimejson_tag", JSONObject.toJSONString(skillRuntimeDataDto));
        BigDecimal laborefficiency = skillRuntimeData.getBigDecimal("laborefficiency");
        BigDecimal laborcost = skillRuntimeData.getBigDecimal("laborcost");
        BigDecimal totalCount = new BigDecimal(skillRuntimeDataDto.getTotalCount() + "");
        // This path rounds to 2 decimals, where the insert paths use 6. It reuses the rates stored
        // on the record rather than the skill's current rates. A zero efficiency (the pull path
        // stores a missing one as 0) leaves both peoplework and savemoney at 0, as there.
        BigDecimal peoplework = BigDecimal.ZERO.compareTo(laborefficiency) == 0 ? BigDecimal.ZERO
                : totalCount.multiply(monthdays).divide(laborefficiency, 2, RoundingMode.HALF_UP);
        BigDecimal savemoney = peoplework.multiply(laborcost)
                .divide(monthdays, 2, RoundingMode.HALF_UP);
        skillRuntimeData.set("peoplework", peoplework);
        skillRuntimeData.set("savemoney", savemoney);
        List<Map<String, String>> paramDataList = skillRuntimeDataDto.getData();
        DynamicObjectCollection entryentity = skillRuntimeData.getDynamicObjectCollection("entryentity");
        // The old entry rows are dropped first, so the record holds only this result's parameters,
        // as names and values without numbers.
        entryentity.clear();
        if(!CollectionUtils.isEmpty(paramDataList)) {
            for(Map<String, String> paramMap : paramDataList) {
                DynamicObject dstInfo = entryentity.addNew();
                dstInfo.set("paramname", paramMap.get("name"));
                dstInfo.set("paramvalue", paramMap.get("value")); //简单值
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{skillRuntimeData});
    }

    /**
     * loadSingle returns the matching record, with the fields needed for the update, or null when
     * none matches.
     */
    private static DynamicObject querySkillRuntimeData(String skillNum, Date date) {
        QFilter[] qFilters = new QFilter[2];
        qFilters[0] = new QFilter("begintime", "=", date);
        qFilters[1] = new QFilter("number", "=", skillNum);
        String selectFields = "id,modifytime,number,laborefficiency,laborcost,totalcount,failcount," +
                "entryentity.paramname,entryentity.paramvalue,peoplework,savemoney,runtimejson_tag," +
                "employee,office";
        return BusinessDataServiceHelper.loadSingle("fatvs_skill_runtimedata",
                selectFields, qFilters);
    }

    /**
     * The map is serialized with dates in yyyy-MM-dd HH:mm:ss form and parsed into the DTO. Parse
     * failures are rethrown as KDBizException with the cause's message. validate() runs after the
     * try block, so its exceptions pass through unwrapped to pushRuntimeData.
     */
    private static SkillRuntimeDataDto getSkillDataDto(Map<String, Object> map) {
        logger.info("技能运行数据推送接口传入参数：" + map);
        SkillRuntimeDataDto skillRuntimeDataDto;
        try {
            String jsonString = JSON.toJSONStringWithDateFormat(map, "yyyy-MM-dd HH:mm:ss");
            skillRuntimeDataDto = JSONObject.parseObject(jsonString, SkillRuntimeDataDto.class);
        } catch (Exception e) {
            logger.error("技能运行数据推送接口传入参数解析报错：" + e.getMessage(), e);
            throw new KDBizException(
                    String.format(ResManager.loadKDString("参数解析异常%s", "SkillDataServiceHelper_1", "fi-fatvs-business"),
                            e.getMessage()));
        }
        skillRuntimeDataDto.validate();
        return skillRuntimeDataDto;
    }

    /**
     * Two-entry result map with a TRUE flag and a localized message; it is logged before it is
     * returned.
     */
    private static Map<String, Object> getSuccessResult() {
        Map<String, Object> successResultMap = new HashMap<>(2);
        successResultMap.put("isSuceess", Boolean.TRUE);
        successResultMap.put("message",
                ResManager.loadKDString("调用成功", "SkillDataServiceHelper_0", "fi-fatvs-business"));
        logger.info("技能运行数据推送接口返回成功结果：" + successResultMap);
        return successResultMap;
    }

    /**
     * Same shape as the success map, but the flag is FALSE and the message is the raw error text
     * passed in.
     */
    private static Map<String, Object> getFailedResult(String errorMsg) {
        Map<String, Object> failedResultMap = new HashMap<>(2);
        failedResultMap.put("isSuceess", Boolean.FALSE);
        failedResultMap.put("message", errorMsg);
        logger.info("技能运行数据推送接口返回失败结果：" + failedResultMap);
        return failedResultMap;
    }
}
