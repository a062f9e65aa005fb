/*
 * Keeps a plan-task definition in step with the platform scheduling service and offers helpers to
 * enable, delete and preview schedules. syncSchedule must create or replace the job before the
 * plan, because the plan is bound to the job id written back onto the DTO. The job in turn needs a
 * task definition row keyed by app id and schema id. Cron expressions are either taken as
 * customized or built from the repeat mode and the minute, hour, weekday and day selections, with
 * the current time filling unselected fields. Deletion walks the same chain in reverse: plans,
 * then their jobs, then the task definitions those jobs reference.
 */
package kd.fi.fatvs.business.urge.helper;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.parser.CronParser;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.schedule.server.schedulecreator.CronStruct;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.urge.dto.FATVSScheduleSyncDTO;
import kd.fi.fatvs.common.enums.FATVSRepeatModeEnum;

import org.quartz.TriggerUtils;
import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * 调度 Helper
 */
public class FATVSScheduleHelper {
    private static final Log logger = LogFactory.getLog(FATVSScheduleHelper.class);

    /**
     * 同步计划任务信息到基础服务
     *
     * @param schedule 计划任务 DTO
     * @return FATVSScheduleSyncDTO
     */
    public static FATVSScheduleSyncDTO syncSchedule(FATVSScheduleSyncDTO schedule) {
        // A schema id is required because it keys the task definition and is passed to the job as
        // its schemaId parameter; zero counts as missing.
        if (schedule.getSchemaId() == null || schedule.getSchemaId() == 0L) {
            throw new KDBizException("The schema id must be present.");
        }

        JobDispatcherProxy jobProxy = new JobDispatcherProxy();
        // 同步数据到基础服务 JOB
        String jobId = syncJob(jobProxy, schedule);
        // The job id must be set before syncPlan runs, since syncPlan reads it from the DTO to
        // bind the plan. The same DTO is returned with both ids filled in.
        schedule.setJobId(jobId);
        // 同步数据到基础服务 PLAN
        String planId = syncPlan(jobProxy, schedule);
        schedule.setPlanId(planId);
        return schedule;
    }

    /**
     * 根据传入的 planId 情况，
     * 批量执行计划任务启用禁用
     *
     * @param planIdList 计划任务ID 集合
     * @param enable     是否启用
     */
    public static void setEnable(List<String> planIdList, boolean enable) {
        // Null or empty input does nothing.
        if (planIdList == null || planIdList.isEmpty()) {
            return;
        }

        // The ids are loaded as sch_schedule records. Each plan is toggled together with the job
        // it references through job_id, so enabling a plan also enables its job.
        DynamicObject[] schedules = BusinessDataServiceHelper.load(planIdList.toArray(), EntityMetadataCache.getDataEntityType("sch_schedule"));
        if (schedules != null && schedules.length > 0) {
            ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
            for (DynamicObject schedule : schedules) {
                if (enable) {
                    scheduleManager.enableSchedule(schedule.getString("id"));
                    scheduleManager.enableJob(schedule.getString("job_id"));
                } else {
                    scheduleManager.disableSchedule(schedule.getString("id"));
                    scheduleManager.disableJob(schedule.getString("job_id"));
                }
            }
        }
    }

    /**
     * 根据传入的 planId 情况，
     * 批量删除基础服务任务信息
     *
     * @param planIdList 计划任务ID 集合
     */
    public static void delete(List<String> planIdList) {
        if (planIdList == null || planIdList.isEmpty()) {
            return;
        }

        // 加载基础服务 PLAN 任务
        Map<Object, DynamicObject> scheduleMap = BusinessDataServiceHelper.loadFromCache(planIdList.toArray(), "sch_schedule");
        // If none of the ids load, nothing is deleted, including jobs and task definitions.
        if (scheduleMap == null || scheduleMap.isEmpty()) {
            return;
        }

        // 从 PLAN 数据中获取 JOB 任务Id
        JobDispatcherProxy jobProxy = new JobDispatcherProxy();
        List<String> jobIdList = new ArrayList<>(scheduleMap.size());
        // Job ids are collected from each plan before it is deleted, so the jobs can still be
        // looked up afterwards.
        for (DynamicObject schedule : scheduleMap.values()) {
            jobIdList.add(schedule.getString("job_id"));
            // 删除基础服务 PLAN 任务
            jobProxy.deletePlan(schedule.getString("id"));
        }

        // 加载基础服务 JOB 任务
        Map<Object, DynamicObject> jobMap = BusinessDataServiceHelper.loadFromCache(jobIdList.toArray(), "sch_job");
        if (jobMap == null || jobMap.isEmpty()) {
            return;
        }

        // 从 JOB 数据中获取定义的任务Id
        List<String> taskIdList = new ArrayList<>(jobMap.size());
        // Each job's task definition id is collected as the job is deleted; the definitions are
        // then removed in one batch through the sch_taskdefine entity.
        for (DynamicObject job : jobMap.values()) {
            taskIdList.add(job.getString("taskclassname_id"));
            // 删除基础服务 JOB 任务
            jobProxy.deleteJob(job.getString("id"));
        }
        // 删除基础服务 TaskDefine 任务
        QFilter delTaskFilter = new QFilter("id", "in", taskIdList);
        DeleteServiceHelper.delete("sch_taskdefine", delTaskFilter.toArray());
    }

    /**
     * 计算执行时间
     *
     * @param cronExp   Cron 表达式
     * @param planId    计划任务Id
     * @param startTime 计算起点时间
     * @param numTimes  计算次数
     * @return 执行时间字符串，失败时为空字符串
     */
    public static String computeFireTimesStr(String cronExp, String planId, Date startTime, Integer numTimes) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Any failure, including a planId whose plan cannot be loaded or a malformed expression,
        // yields an empty string rather than an exception.
        try {
            // planId is used only when no expression is passed, in which case the stored plan's
            // cron is read.
            if (StringUtils.isEmpty(cronExp)) {
                DynamicObject schDyo = BusinessDataServiceHelper.loadSingleFromCache(planId, "sch_schedule");
                cronExp = schDyo.getString("plan");
            }

            CronTriggerImpl cronTriggerImpl = new CronTriggerImpl();
            cronTriggerImpl.setCronExpression(cronExp);
            cronTriggerImpl.setStartTime(startTime);
            // Up to numTimes fire times from startTime on are returned and joined with a comma and
            // CRLF, one time per line.
            List<Date> dateList = TriggerUtils.computeFireTimes(cronTriggerImpl, null, numTimes);
            List<String> dateStr = new ArrayList<>(dateList.size());
            for (Date date : dateList) {
                dateStr.add(dateFormat.format(date));
            }
            return String.join(",\r\n", dateStr);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 校验Cron表达式
     *
     * @param cronExp Cron 表达式
     * @return true / false
     */
    public static boolean checkCron(String cronExp) {
        try {
            // Validation happens twice: cron-utils checks Quartz syntax, and then Quartz itself
            // computes the first two fire times.
            CronParser parser = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));
            parser.parse(cronExp);
            CronTriggerImpl cronTriggerImpl = new CronTriggerImpl();
            cronTriggerImpl.setCronExpression(cronExp);
            // 最小执行间隔判断
            List<Date> dates = TriggerUtils.computeFireTimes(cronTriggerImpl, null, 2);
            // The gap between the first two fire times must be at least 60000 ms. For example,
            // '0/30 * * * * ?' gives 30000 and is rejected, while '0 * * * * ?' gives exactly
            // 60000 and passes. An expression with fewer than two future fire times throws on
            // get(1) and is reported as false.
            long leadTime = Math.abs(dates.get(1).getTime() - dates.get(0).getTime());
            if (leadTime >= 60000L) {
                return true;
            } else {
                logger.error("FATVSScheduleHelper.checkCron：Only the minimum minute level is supported.");
                return false;
            }
        } catch (Exception e) {
            logger.error("FATVSScheduleHelper.checkCron：", e);
            return false;
        }
    }

    /**
     * 同步计划任务程序需要的信息到 JOB 基础服务
     *
     * @param schedule 计划任务 DTO
     * @return JobId
     */
    private static String syncJob(JobDispatcherProxy jobProxy, FATVSScheduleSyncDTO schedule) {
        // 删除可能存在的JOB定义信息
        String jobId = StringUtils.isEmpty(schedule.getJobId()) ? null : schedule.getJobId();
        // An existing job is deleted first and the new JobInfo carries the same id. The scheduler
        // is notified only when that deletion succeeded. An empty id leaves jobId null, so a fresh
        // job is created.
        if (StringUtils.isNotEmpty(jobId)) {
            boolean success = jobProxy.deleteJob(jobId);
            // 删除任务成功
            if (success) {
                ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
                // 任务删除后通知调度服务
                scheduleManager.afterUpdateJob(jobId);
            }
        }

        // 创建JOB定义信息
        JobInfo jobInfo = new JobInfo();
        jobInfo.setId(jobId);
        jobInfo.setName(schedule.getName().getLocaleValue());
        jobInfo.setNumber("fatvs_" + schedule.getNumber());
        // The job runs as user id 1 and its number gets a fatvs_ prefix; the plan reuses the same
        // number.
        jobInfo.setRunByUserId(1L);
        // 写死为FATVS定时执行类
        jobInfo.setTaskClassname("kd.fi.fatvs.business.urge.task.FATVSUrgeExecuteScheduleTask");
        jobInfo.setEnable(schedule.isEnable());
        jobInfo.setAppId("fatvs");
        jobInfo.setJobType(JobType.BIZ);
        // 创建 TaskDefined 定义信息
        createTaskDefine(jobInfo, schedule);

        // The schema id is the only parameter handed to the job.
        Map<String, Object> params = new HashMap<>(1);
        params.put("schemaId", schedule.getSchemaId());
        jobInfo.setParams(params);

        return jobProxy.createJob(jobInfo);
    }

    /**
     * 不存在时创建 TaskDefined 基础服务
     *
     * @param jobInfo  jobInfo
     * @param schedule 计划任务 DTO
     */
    private static void createTaskDefine(JobInfo jobInfo, FATVSScheduleSyncDTO schedule) {
        // 任务定义Id：应用Id_方案Id
        String appId = StringUtils.isEmpty(jobInfo.getAppId()) ? "bos" : jobInfo.getAppId();
        // Example: app id fatvs and schema id 42 give the task definition id fatvs_42. The bos
        // fallback applies only to an empty app id, which syncJob never passes since it sets
        // fatvs.
        String taskDefinedId = appId + '_' + schedule.getSchemaId();
        jobInfo.setTaskDefineId(taskDefinedId);
        // The definition is inserted with direct SQL on the basedata route only when it is absent,
        // so repeated syncs of one schema share one definition.
        if (!QueryServiceHelper.exists("sch_taskdefine", taskDefinedId)) {
            SqlParameter[] taskDefParams = new SqlParameter[4];
            String taskDefineSql = "INSERT INTO T_SCH_TASKDEFINE (FID,FCLASSNAME,FNUMBER,FAPPID) VALUES (?, ?, ?, ?)";
            taskDefParams[0] = new SqlParameter(":FID", Types.VARCHAR, taskDefinedId);
            taskDefParams[1] = new SqlParameter(":FCLASSNAME", Types.VARCHAR, jobInfo.getTaskClassname());
            taskDefParams[2] = new SqlParameter(":FNUMBER", Types.VARCHAR, jobInfo.getNumber());
            taskDefParams[3] = new SqlParameter(":FAPPID", Types.VARCHAR, appId);
            DB.execute(DBRoute.basedata, taskDefineSql, taskDefParams);
        }
    }

    /**
     * 同步计划任务程序需要的信息到 PLAN 基础服务
     *
     * @param schedule 计划任务 DTO
     * @return PlanId
     */
    private static String syncPlan(JobDispatcherProxy jobProxy, FATVSScheduleSyncDTO schedule) {
        String planId = schedule.getPlanId();

        // 构造计划任务
        PlanInfo planInfo = new PlanInfo();
        // Plan name and number mirror the job's, both taken from the DTO.
        planInfo.setName(schedule.getName().getLocaleValue());
        planInfo.setNumber("fatvs_" + schedule.getNumber());

        // 开始时间(Calendar)
        Calendar startCal = Calendar.getInstance();
        Date nowTime = new Date();
        // A missing start time means now; the same nowTime is later used to fill unselected cron
        // fields.
        startCal.setTime(schedule.getStartTime() == null ? nowTime : schedule.getStartTime());
        planInfo.setStartTime(startCal);
        planInfo.setEnable(schedule.isEnable());

        // 截止时间(Calendar)
        // 如果没有指定截止时间，则截止时间为开始时间 +100年
        Calendar endCal = Calendar.getInstance();
        if (schedule.getEndTime() == null) {
            endCal.setTime(startCal.getTime());
            endCal.add(Calendar.YEAR, 100);
        } else {
            endCal.setTime(schedule.getEndTime());
        }
        planInfo.setEndTime(endCal);

        planInfo.setRepeatMode(RepeatModeEnum.CUSTOM); // 调用 PLAN 基础服务的自定义计划模式
        planInfo.setPeriod(1);
        String cronExp = schedule.getCronExpression();
        // Every mode except ByCustomize rebuilds the cron from the selections and stores it back
        // on the DTO. ByCustomize uses the DTO's expression as given, so it must be non-empty
        // there.
        if (FATVSRepeatModeEnum.ByCustomize != schedule.getRepeatMode()) {
            cronExp = getCronExpression(schedule, nowTime);
            // 取值保存
            schedule.setCronExpression(cronExp);
        }
        if (StringUtils.isEmpty(cronExp)) {
            throw new KDBizException("The cron expression must be present.");
        }
        planInfo.setCronExpression(cronExp);
        planInfo.setJobId(schedule.getJobId());


        // 根据当前的计划任务组 planId 情况，决定调用的 Plan 基础服务方法
        boolean isPlanIdExisted = StringUtils.isNotEmpty(planId)
                && QueryServiceHelper.exists("sch_schedule", planId);
        // The plan is updated only when its id is set and the sch_schedule record still exists.
        // Otherwise a new plan is created, which also covers a stale id.
        if (isPlanIdExisted) {
            planInfo.setId(planId);
        }
        return isPlanIdExisted ? jobProxy.updatePlan(planInfo) : jobProxy.createPlan(planInfo);
    }

    /**
     * 根据 计划任务DTO，为调度服务生成 CRON 表达式，
     * 相关约定参考 {@link FATVSRepeatModeEnum FATVSRepeatModeEnum}
     *
     * @param schedule 计划任务DTO
     * @param nowTime  当前时间
     * @return CRON 表达式
     */
    private static String getCronExpression(FATVSScheduleSyncDTO schedule, Date nowTime) {
        // Every field starts from the current time, with seconds 0 and Calendar's zero-based month
        // shifted by one, so a mode the switch leaves untouched stays pinned to the current
        // minute, hour, day and month. Example: ByDays with minutes {0,30} and hours {9} gives
        // seconds 0, minutes 0,30, hours 9, every day of every month, and day-of-week '?'.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowTime);

        CronStruct cron = new CronStruct();
        cron.setSeconds("0");
        cron.setMinutes(String.valueOf(calendar.get(Calendar.MINUTE)));
        cron.setHours(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        cron.setDayOfMonth(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        cron.setMonth(String.valueOf(calendar.get(Calendar.MONTH) + 1));
        cron.setDayOfWeek("?");
        cron.setYear(null);

        switch (schedule.getRepeatMode()) {
            case ByMinutes:
                cron.setMinutes("*");
                cron.setHours("*");
                cron.setDayOfMonth("*");
                cron.setMonth("*");
                cron.setDayOfWeek("?");
                break;
            case ByHours:
                // ByHours keeps the current minute unless minutes are selected; e.g. at 14:05 with
                // no selection it fires at minute 5 of every hour.
                cron.setHours("*");
                cron.setDayOfMonth("*");
                cron.setMonth("*");
                cron.setDayOfWeek("?");
                // 选取分
                repeatMinutes(cron, schedule);
                break;
            case ByDays:
                cron.setDayOfMonth("*");
                cron.setMonth("*");
                cron.setDayOfWeek("?");
                // 选取分
                repeatMinutes(cron, schedule);
                // 选取时
                repeatHours(cron, schedule);
                break;
            case ByWeeks:
                // Weekly and monthly modes always fire at minute 0, and hours default to the
                // current hour when none are selected.
                cron.setMinutes("0");
                cron.setMonth("*");
                // 选取时
                repeatHours(cron, schedule);
                // 选取周
                repeatWeeks(cron, schedule);
                break;
            case ByMonths:
                cron.setMinutes("0");
                cron.setMonth("*");
                // 选取时
                repeatHours(cron, schedule);
                // 选取天
                repeatDays(cron, schedule);
                break;
            default:
                break;
        }

        return cron.toString();
    }

    /**
     * Selections are joined in the given order with no sorting or de-duplication, e.g. {0,15,30}
     * becomes 0,15,30. A null or empty selection leaves the field unchanged.
     */
    private static void repeatMinutes(CronStruct cron, FATVSScheduleSyncDTO schedule) {
        int[] minutes = schedule.getMinutes();
        if (minutes != null && minutes.length > 0) {
            StringBuilder cronExp = new StringBuilder();
            for (int m : minutes) {
                cronExp.append(m).append(',');
            }
            // 去掉结尾逗号
            cron.setMinutes(cronExp.substring(0, cronExp.length() - 1));
        }
    }

    private static void repeatHours(CronStruct cron, FATVSScheduleSyncDTO schedule) {
        int[] hours = schedule.getHours();
        if (hours != null && hours.length > 0) {
            StringBuilder cronExp = new StringBuilder();
            for (int h : hours) {
                cronExp.append(h).append(',');
            }
            // 去掉结尾逗号
            cron.setHours(cronExp.substring(0, cronExp.length() - 1));
        }
    }

    private static void repeatWeeks(CronStruct cron, FATVSScheduleSyncDTO schedule) {
        int[] weeks = schedule.getWeeks();
        if (weeks != null && weeks.length > 0) {
            StringBuilder cronExp = new StringBuilder();
            for (int w : weeks) {
                cronExp.append(w).append(',');
            }
            // Quartz accepts only one of day-of-month and day-of-week, so day-of-month becomes '?'
            // here. The weekday numbers are passed through exactly as stored in the DTO.
            cron.setDayOfMonth("?");
            // 去掉结尾逗号
            cron.setDayOfWeek(cronExp.substring(0, cronExp.length() - 1));
        }
    }

    private static void repeatDays(CronStruct cron, FATVSScheduleSyncDTO schedule) {
        int[] days = schedule.getDays();
        if (days != null && days.length > 0) {
            StringBuilder cronExp = new StringBuilder();
            List<Integer> dayList = Arrays.stream(days).boxed().collect(Collectors.toList());
            // 判断是否包含L（月末）
            if (dayList.contains(32)) {
                cronExp.append("L,");
            } else {
                for (int d : days) {
                    cronExp.append(d).append(',');
                }
            }
            cron.setDayOfWeek("?");
            // 去掉结尾逗号
            cron.setDayOfMonth(cronExp.substring(0, cronExp.length() - 1));
        }
    }


}
