// Stand-in for the platform scheduler's JobDispatcherProxy: jobs and plans kept in the store (sch_job, sch_schedule).
package kd.bos.schedule.server;

import java.util.Collections;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.stub.MemoryStore;

public class JobDispatcherProxy {

    /** Saves the job under its id (a new one when empty) and returns the id. */
    public String createJob(JobInfo jobInfo) {
        String taskDefineId = jobInfo.getTaskDefineId();
        String id = jobInfo.getId() == null || jobInfo.getId().isEmpty() ? String.valueOf(DB.genGlobalLongId()) : jobInfo.getId();
        DynamicObject job = new DynamicObject(new DynamicObjectType("sch_job"));
        job.set("id", id);
        job.set("number", jobInfo.getNumber());
        job.set("name", jobInfo.getName());
        job.set("taskclassname", taskDefineId);
        job.set("classname", jobInfo.getTaskClassname());
        job.set("appid", jobInfo.getAppId());
        job.set("jobtype", String.valueOf(jobInfo.getJobType()));
        job.set("runbyuser", jobInfo.getRunByUserId());
        job.set("enable", jobInfo.isEnable() ? "1" : "0");
        job.set("params", JSON.toJSONString(jobInfo.getParams()));
        MemoryStore.save(job);
        return id;
    }

    /** Removes the job; true when it was there. */
    public boolean deleteJob(String jobId) {
        return MemoryStore.delete("sch_job", jobId);
    }

    public String createPlan(PlanInfo planInfo) {
        return savePlan(String.valueOf(DB.genGlobalLongId()), planInfo);
    }

    public String updatePlan(PlanInfo planInfo) {
        return savePlan(planInfo.getId(), planInfo);
    }

    public boolean deletePlan(String planId) {
        return MemoryStore.delete("sch_schedule", planId);
    }

    /** The plan as a {@code sch_schedule} row: its cron expression as {@code plan}, one entry row naming its job. */
    private static String savePlan(String id, PlanInfo planInfo) {
        DynamicObject plan = new DynamicObject(new DynamicObjectType("sch_schedule"));
        plan.set("id", id);
        plan.set("number", planInfo.getNumber());
        plan.set("name", planInfo.getName());
        plan.set("job", planInfo.getJobId());
        plan.set("plan", planInfo.getCronExpression());
        plan.set("starttime", planInfo.getStartTime() == null ? null : planInfo.getStartTime().getTime());
        plan.set("endtime", planInfo.getEndTime() == null ? null : planInfo.getEndTime().getTime());
        plan.set("repeatmode", String.valueOf(planInfo.getRepeatMode()));
        plan.set("period", (long) planInfo.getPeriod());
        plan.set("enable", planInfo.isEnable() ? "1" : "0");
        DynamicObject job = MemoryStore.find("sch_job", planInfo.getJobId());
        DynamicObject entry = new DynamicObject(new DynamicObjectType("entryentity"));
        entry.set("jobnumber", job == null ? null : job.getString("number"));
        plan.set("entryentity", new DynamicObjectCollection(entry.getDataEntityType(), plan, Collections.singletonList(entry)));
        MemoryStore.save(plan);
        return id;
    }
}
