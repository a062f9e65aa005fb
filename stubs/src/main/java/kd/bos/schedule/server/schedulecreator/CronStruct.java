// Stand-in for the platform scheduler's CronStruct: the fields of a cron expression, joined by toString.
package kd.bos.schedule.server.schedulecreator;

public class CronStruct {

    private String seconds;
    private String minutes;
    private String hours;
    private String dayOfMonth;
    private String month;
    private String dayOfWeek;
    private String year;

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /** {@code seconds minutes hours dayOfMonth month dayOfWeek [year]}; no year when it is empty. */
    @Override
    public String toString() {
        String cron = String.join(" ", seconds, minutes, hours, dayOfMonth, month, dayOfWeek);
        return year == null || year.isEmpty() ? cron : cron + ' ' + year;
    }
}
