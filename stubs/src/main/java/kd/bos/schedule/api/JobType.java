// Stand-in for the platform scheduler's JobType: the kind of a job.
package kd.bos.schedule.api;

public enum JobType {
    BIZ
}
