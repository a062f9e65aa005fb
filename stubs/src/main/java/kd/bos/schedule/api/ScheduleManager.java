// Stand-in for the platform's ScheduleManager service: enables and disables plans and jobs.
package kd.bos.schedule.api;

public interface ScheduleManager {

    void enableSchedule(String scheduleId);

    void disableSchedule(String scheduleId);

    void enableJob(String jobId);

    void disableJob(String jobId);

    /** Tells the scheduler that a job was changed or deleted. */
    void afterUpdateJob(String jobId);
}
