// Stand-in for the platform scheduler's RepeatModeEnum: how a plan repeats; NONE not at all, CUSTOM by the plan's cron expression.
package kd.bos.schedule.api;

public enum RepeatModeEnum {
    NONE,
    CUSTOM
}
