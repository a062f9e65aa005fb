// Stand-in for the platform's schedule service: enables and disables the plans and jobs kept in the store.
package kd.bos.stub;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;

public class ScheduleService implements ScheduleManager {

    private static final Log log = LogFactory.getLog(ScheduleService.class);

    @Override
    public void enableSchedule(String scheduleId) {
        setEnable("sch_schedule", scheduleId, "1");
    }

    @Override
    public void disableSchedule(String scheduleId) {
        setEnable("sch_schedule", scheduleId, "0");
    }

    @Override
    public void enableJob(String jobId) {
        setEnable("sch_job", jobId, "1");
    }

    @Override
    public void disableJob(String jobId) {
        setEnable("sch_job", jobId, "0");
    }

    /** Jobs are read from the store when they run, so there is nothing to reload. */
    @Override
    public void afterUpdateJob(String jobId) {
        log.info("job updated: " + jobId);
    }

    private static void setEnable(String entity, String id, String enable) {
        if (MemoryStore.find(entity, id) != null) {
            DynamicObject obj = new DynamicObject(new DynamicObjectType(entity));
            obj.set("id", id);
            obj.set("enable", enable);
            MemoryStore.save(obj);
        }
    }
}
