package kd.fi.fatvs.common.enums;

/**
 * 催办方案计划任务的重复方式：自定义时直接使用 Cron 表达式，其余由选取的分、时、周、日生成
 */
public enum FATVSRepeatModeEnum {

    /**
     * 自定义 Cron 表达式
     */
    ByCustomize,
    /**
     * 每分钟
     */
    ByMinutes,
    /**
     * 每小时（选取分）
     */
    ByHours,
    /**
     * 每天（选取时、分）
     */
    ByDays,
    /**
     * 每周（选取周、时）
     */
    ByWeeks,
    /**
     * 每月（选取日、时，32 为月末）
     */
    ByMonths
}
