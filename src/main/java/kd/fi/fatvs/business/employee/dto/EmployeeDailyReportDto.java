/*
 * Holds one day's skill run totals, a count and a people-work amount, with the date they belong
 * to. shouldReport decides from the count alone whether the day is reported.
 */
package kd.fi.fatvs.business.employee.dto;

import java.math.BigDecimal;
import java.util.Date;

public class EmployeeDailyReportDto {

    private int dailyTotalCount;
    private BigDecimal dailyPeopleWork;
    private Date today;

    public EmployeeDailyReportDto(int dailyTotalCount, BigDecimal dailyPeopleWork, Date today) {
        this.dailyTotalCount = dailyTotalCount;
        this.dailyPeopleWork = dailyPeopleWork;
        this.today = today;
    }

    /**
     * Leaves today null, so callers using this form must call setToday if the date is needed.
     */
    public EmployeeDailyReportDto(int dailyTotalCount, BigDecimal dailyPeopleWork) {
        this.dailyTotalCount = dailyTotalCount;
        this.dailyPeopleWork = dailyPeopleWork;
    }

    /**
     * Only the count decides: count 0 with people work 1.5 still returns false, and a negative
     * count is treated like zero.
     */
    public boolean shouldReport() {

        return this.dailyTotalCount > 0;
    }

    public int getDailyTotalCount() {
        return this.dailyTotalCount;
    }

    public void setDailyTotalCount(int dailyTotalCount) {
        this.dailyTotalCount = dailyTotalCount;
    }

    public BigDecimal getDailyPeopleWork() {
        return this.dailyPeopleWork;
    }

    public void setDailyPeopleWork(BigDecimal dailyPeopleWork) {
        this.dailyPeopleWork = dailyPeopleWork;
    }

    public Date getToday() {
        return this.today;
    }

    public void setToday(Date today) {
        this.today = today;
    }
}
