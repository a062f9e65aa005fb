/*
 * Builds an employee's alarm list and a summary of their work so far. queryAlarmList loads the
 * employee's warning-detail records into a map keyed by id, queries the alarm messages that point
 * at those ids, and joins each message with its detail into a DTO; convertData parses every
 * numeric value. queryEmployeeDailyData sums the run data from the date DateUtils.getFirstDayTime
 * gives for today up to now.
 */
package kd.fi.fatvs.business.warn.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fatvs.business.core.dto.interaction.FATVSDailyDTO;
import kd.fi.fatvs.business.core.dto.interaction.FATVSWarnInfoDTO;
import kd.fi.fatvs.business.employee.helper.EmployeeDetailHelper;
import kd.fi.fatvs.business.skill.helper.SkillRuntimeDataServiceHelper;
import kd.fi.fatvs.common.utils.DateUtils;

public class AlarmMessageHelper {

    /**
     * 查询员工告警列表
     * @param employeeId    员工id
     * @return  List<FATVSWarnInfoDTO>
     */
    public static List<FATVSWarnInfoDTO> queryAlarmList(Long employeeId){
        List<FATVSWarnInfoDTO> alarmList = new ArrayList<>(8);
        QFilter qFilter = new QFilter("employee","=",employeeId);
        // The map does two jobs: its key set filters the alarm query below, and it is the lookup
        // that joins each alarm back to its warning detail.
        Map<Object, DynamicObject> objectMap = BusinessDataServiceHelper.loadFromCache("fatvs_warndetail",qFilter.toArray());
        if(CollectionUtils.isEmpty(objectMap)){
            return alarmList;
        }

        QFilter alarmFilter=new QFilter("warndetailid","in",objectMap.keySet());
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("fatvs_alarmmessage",
                "id,warndetailid,alarmstatus,indexvalue", alarmFilter.toArray(), "alarmstatus desc");
        if(null == dynamicObjects || dynamicObjects.isEmpty()){
            return alarmList;
        }
        for (DynamicObject alarmMessage : dynamicObjects) {
            FATVSWarnInfoDTO dto = new FATVSWarnInfoDTO();
            long warnDetailId = alarmMessage.getLong("warndetailid");
            DynamicObject warnDy = objectMap.get(warnDetailId);
            // Alarm rows whose warning detail is not in the map are dropped rather than reported.
            if(Objects.isNull(warnDy)){
                continue;
            }
            String indexvalue = alarmMessage.getString("indexvalue");
            boolean checkResult = SkillRuntimeDataServiceHelper.checkAlarmWhetherError(indexvalue, warnDy);
            String alarmstatus;
            // The status comes from the current check of indexvalue against the warning detail,
            // not from the stored alarmstatus column: "1" when the check returns true, otherwise
            // "0".
            if(checkResult){
                alarmstatus = "1";
            }else{
                alarmstatus = "0";
            }

            String indextype = warnDy.getString("indextype");
            dto.setAlarmStatus(alarmstatus);
            dto.setIndextype(indextype);
            // The index value, minimum, maximum and alarm value are all parsed with the same
            // indextype, so percent handling matches across them.
            dto.setIndexValue(convertData(indextype,indexvalue));
            dto.setMinvalue(convertData(indextype,warnDy.getString("minvalue")));
            dto.setMaxvalue(convertData(indextype,warnDy.getString("maxvalue")));
            dto.setAlarmValue(convertData(indextype,warnDy.getString("alarmvalue")));
            dto.setCompareStatus(warnDy.getString("comparestatus"));

            DynamicObject skill = warnDy.getDynamicObject("skill");
            DynamicObject skillindex = warnDy.getDynamicObject("skillindex");
            dto.setWarnSkill(skill.getString("name"));
            dto.setWarnIndex(skillindex.getString("name"));

            alarmList.add(dto);
        }

        return alarmList;
    }


    /**
     * 查询员工日常行为
     * @param employeeId    员工id
     * @return  FATVSDailyDTO
     */
    public static FATVSDailyDTO queryEmployeeDailyData(Long employeeId) {

        FATVSDailyDTO dto = new FATVSDailyDTO();

        Date date = new Date();

        Date firstMonthDay = DateUtils.getFirstDayTime(date, 0);

        DynamicObjectCollection employAllRunData = EmployeeDetailHelper.getEmployAllRunData(firstMonthDay, date, employeeId);

        BigDecimal total = BigDecimal.ZERO;
        BigDecimal peoplework = BigDecimal.ZERO;
        // A null or empty result leaves both sums at zero.
        if(!CollectionUtils.isEmpty(employAllRunData)){
            for (DynamicObject dy : employAllRunData){
                total = total.add(dy.getBigDecimal("totalcount"));
                peoplework = peoplework.add(dy.getBigDecimal("peoplework"));
            }
        }

        // The count is rounded half up to a whole number, so 12.5 becomes 13.
        dto.setHandleCount(total.setScale(0,BigDecimal.ROUND_HALF_UP));
        // peoplework is multiplied by 8 to get hours at two decimals, so 1.25 becomes 10.00.
        dto.setSaveHourCount(peoplework.multiply(new BigDecimal("8")).setScale(2,BigDecimal.ROUND_HALF_UP));
        return dto;
    }

    /**
     * 转换逻辑
     * @param indextype 指标类型
     * @param valueStr  值
     * @return  BigDecimal
     */
    private static BigDecimal convertData(String indextype,String valueStr){
        // A blank type or value yields zero instead of a parse error.
        if(StringUtils.isBlank(indextype) || StringUtils.isBlank(valueStr)){
            return BigDecimal.ZERO;
        }
        // Only type "1" has a trailing percent sign removed, so "85.5%" gives 85.5. Any other
        // string that is not a plain number makes the BigDecimal constructor throw
        // NumberFormatException.
        if("1".equals(indextype) && valueStr.endsWith("%")){
            valueStr = valueStr.substring(0,valueStr.length()-1);
        }

        return new BigDecimal(valueStr);
    }
}
