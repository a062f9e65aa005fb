/*
 * Bundles one warning record: an alarm status, an index type with its lower and upper thresholds,
 * a compare status, the alarm and index values, and the skill and index the warning belongs to.
 * Every field starts null and is filled only through its setter. The class performs no comparison
 * itself, so it never derives alarmStatus or compareStatus from the thresholds and values it
 * holds.
 */
package kd.fi.fatvs.business.core.dto.interaction;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.dataentity.serialization.SerializationUtils;

public class FATVSWarnInfoDTO implements Serializable {

    private static final long serialVersionUID = 992415030690726007L;

    // 预警状态
    private String alarmStatus;

    // 指标类型
    private String indextype;

    // 最小阈值
    private BigDecimal minvalue;

    // 最大阈值
    private BigDecimal maxvalue;

    // 比较状态
    private String compareStatus;

    // 预警值
    private BigDecimal alarmValue;

    // 指标值
    private BigDecimal indexValue;

    // 预警技能
    private String warnSkill;

    // 预警指标
    private String warnIndex;

    public String getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(String alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public String getIndextype() {
        return indextype;
    }

    public void setIndextype(String indextype) {
        this.indextype = indextype;
    }

    public BigDecimal getMinvalue() {
        return minvalue;
    }

    public void setMinvalue(BigDecimal minvalue) {
        this.minvalue = minvalue;
    }

    public BigDecimal getMaxvalue() {
        return maxvalue;
    }

    public void setMaxvalue(BigDecimal maxvalue) {
        this.maxvalue = maxvalue;
    }

    public String getCompareStatus() {
        return compareStatus;
    }

    public void setCompareStatus(String compareStatus) {
        this.compareStatus = compareStatus;
    }

    public BigDecimal getAlarmValue() {
        return alarmValue;
    }

    public void setAlarmValue(BigDecimal alarmValue) {
        this.alarmValue = alarmValue;
    }

    public BigDecimal getIndexValue() {
        return indexValue;
    }

    public void setIndexValue(BigDecimal indexValue) {
        this.indexValue = indexValue;
    }

    public String getWarnSkill() {
        return warnSkill;
    }

    public void setWarnSkill(String warnSkill) {
        this.warnSkill = warnSkill;
    }

    public String getWarnIndex() {
        return warnIndex;
    }

    public void setWarnIndex(String warnIndex) {
        this.warnIndex = warnIndex;
    }

    /**
     * Renders the record through SerializationUtils, so the thresholds, values and statuses appear
     * together in one JSON string.
     */
    @Override
    public String toString() {
        return SerializationUtils.toJsonString(this);
    }
}
