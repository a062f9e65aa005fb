/*
 * Computes day and month boundaries with Calendar in the JVM's default time zone. Start-of-period
 * methods move back by offset and zero the time of day. End-of-period methods take the start of
 * the following period and subtract one millisecond.
 */
package kd.fi.fatvs.common.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：日、月的起止时间。offset 为往前推的天数或月数，0 为当天（当月），1 为前一天（上月），负数往后推。
 */
public class DateUtils {

    /**
     * 往前推 offset 天那天的 00:00:00.000
     */
    public static Date getFirstDayTime(Date date, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        return startOfDay(calendar);
    }

    /**
     * 往前推 offset 月那月第一天的 00:00:00.000
     */
    public static Date getFirstMonthDay(Date date, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -offset);
        return startOfDay(calendar);
    }

    /**
     * 往前推 offset 月那月最后一天的 23:59:59.999
     */
    public static Date getLastMonthDay(Date date, int offset) {
        Calendar calendar = Calendar.getInstance();
        // offset - 1 gives the first day of the next month. For example, offset 0 in March gives 1
        // April 00:00, minus 1 ms, which is 31 March 23:59:59.999.
        calendar.setTime(getFirstMonthDay(date, offset - 1));
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    private static Date startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当前时间加上指定天数
     */
    public static Date addDay(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 往前推 offset 天那天的 23:59:59.999
     */
    public static Date getLastDayTime(Date date, int offset) {
        Calendar calendar = Calendar.getInstance();
        // For example, offset 1 on 10 June takes the start of 10 June and steps back 1 ms to 9
        // June 23:59:59.999.
        calendar.setTime(getFirstDayTime(date, offset - 1));
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /**
     * 两个时间相差的整天数（按毫秒计算，不足一天不计）
     */
    public static int differentDaysByMillisecond(Date startDate, Date endDate) {
        // Integer division truncates toward zero: 47 hours gives 1, and minus 25 hours gives -1.
        return (int) ((endDate.getTime() - startDate.getTime()) / (1000L * 3600 * 24));
    }

    /**
     * 是否同一天
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Compares the midnights of the two dates in the default time zone, so the time of day is
        // ignored.
        return getFirstDayTime(date1, 0).equals(getFirstDayTime(date2, 0));
    }
}
