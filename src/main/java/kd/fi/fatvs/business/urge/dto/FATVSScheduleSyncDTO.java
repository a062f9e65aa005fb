/*
 * Carries an urge scheme's schedule to the scheduling service and brings back the job id, the plan
 * id and the cron expression. The repeat mode decides whether cronExpression is used directly or
 * which of the minute, hour, weekday and day arrays matter. Arrays are stored and returned by
 * reference, so changes made through a getter's result show up in this object.
 */
package kd.fi.fatvs.business.urge.dto;

import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.fi.fatvs.common.enums.FATVSRepeatModeEnum;

/**
 * 催办方案同步到调度服务的计划任务信息；同步后带回 JOB、PLAN 的 Id 和 Cron 表达式
 */
public class FATVSScheduleSyncDTO {

    /**
     * 催办方案Id
     */
    private Long schemaId;
    private String jobId;
    private String planId;
    /**
     * A multilingual name, held as the platform's localized string type.
     */
    private LocaleString name;
    private String number;
    /**
     * A primitive boolean, so an unset schedule defaults to disabled.
     */
    private boolean enable;
    /**
     * The start and end times bound when the plan runs; both are plain references and may be null.
     */
    private Date startTime;
    private Date endTime;
    private FATVSRepeatModeEnum repeatMode;
    /**
     * Set directly for the custom repeat mode; for the other modes it comes from the chosen
     * minutes, hours, weekdays or days.
     */
    private String cronExpression;
    /**
     * Minutes picked for the hourly and daily repeat modes.
     */
    private int[] minutes;
    /**
     * Hours picked for the daily, weekly and monthly repeat modes.
     */
    private int[] hours;
    /**
     * 周几：1（周日）到 7
     */
    private int[] weeks;
    /**
     * 几号：32 为月末
     */
    private int[] days;

    public Long getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(Long schemaId) {
        this.schemaId = schemaId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public FATVSRepeatModeEnum getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(FATVSRepeatModeEnum repeatMode) {
        this.repeatMode = repeatMode;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public int[] getMinutes() {
        return minutes;
    }

    public void setMinutes(int[] minutes) {
        this.minutes = minutes;
    }

    public int[] getHours() {
        return hours;
    }

    public void setHours(int[] hours) {
        this.hours = hours;
    }

    public int[] getWeeks() {
        return weeks;
    }

    public void setWeeks(int[] weeks) {
        this.weeks = weeks;
    }

    public int[] getDays() {
        return days;
    }

    public void setDays(int[] days) {
        this.days = days;
    }
}
