// Stand-in for the platform scheduler's RepeatModeEnum: how a plan repeats; NONE leaves it to the cron expression.
package kd.bos.schedule.api;

public enum RepeatModeEnum {
    NONE
}
