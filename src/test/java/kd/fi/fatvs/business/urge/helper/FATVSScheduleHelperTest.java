/*
 * Checks the schedule helper that turns an urge scheme's repeat settings into a cron expression
 * and keeps a matching job, task definition and plan in the store. Syncing creates them once and
 * updates them in place afterwards. setEnable and delete work through the plan id, and checkCron
 * and computeFireTimesStr validate a cron and list its fire times.
 */
package kd.fi.fatvs.business.urge.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.stub.MemoryStore;
import kd.fi.fatvs.business.urge.UrgeSeed;
import kd.fi.fatvs.business.urge.dto.FATVSScheduleSyncDTO;
import kd.fi.fatvs.common.enums.FATVSRepeatModeEnum;

class FATVSScheduleHelperTest {

    /**
     * Builds a sync request for scheme 5001 numbered URGE-001; callers pass null for arrays a case
     * leaves unset.
     */
    static FATVSScheduleSyncDTO dto(FATVSRepeatModeEnum mode, int[] minutes, int[] hours, int[] weeks, int[] days) {
        FATVSScheduleSyncDTO dto = new FATVSScheduleSyncDTO();
        dto.setSchemaId(5001L);
        dto.setName(new LocaleString("逾期单据催办"));
        dto.setNumber("URGE-001");
        dto.setEnable(true);
        dto.setRepeatMode(mode);
        dto.setMinutes(minutes);
        dto.setHours(hours);
        dto.setWeeks(weeks);
        dto.setDays(days);
        return dto;
    }

    private static String cron(FATVSRepeatModeEnum mode, int[] minutes, int[] hours, int[] weeks, int[] days) {
        return FATVSScheduleHelper.syncSchedule(dto(mode, minutes, hours, weeks, days)).getCronExpression();
    }

    @Test
    void syncCreatesTheJobTaskDefineAndPlanThenUpdatesThemEnablesAndDeletes() {
        UrgeSeed.seed();
        FATVSScheduleSyncDTO dto = FATVSScheduleHelper.syncSchedule(dto(FATVSRepeatModeEnum.ByDays, new int[] {30}, new int[] {9}, null, null));

        assertEquals("0 30 9 * * ?", dto.getCronExpression());
        DynamicObject job = MemoryStore.find("sch_job", dto.getJobId());
        // The task define id is fatvs_ plus the scheme id, and the job's params carry that id as
        // JSON.
        assertEquals("fatvs_5001", job.getString("taskclassname_id"));
        assertEquals("kd.fi.fatvs.business.urge.task.FATVSUrgeExecuteScheduleTask", job.getString("taskclassname.classname"));
        assertEquals("{\"schemaId\":5001}", job.getString("params"));
        DynamicObject plan = MemoryStore.find("sch_schedule", dto.getPlanId());
        // The plan stores the cron under repeat mode CUSTOM, points at the job, is enabled, and
        // names its entry's job number fatvs_ plus the scheme number.
        assertEquals(Arrays.asList("0 30 9 * * ?", "CUSTOM", dto.getJobId(), "1", "fatvs_URGE-001"), Arrays.asList(plan.getString("plan"),
                plan.getString("repeatmode"), plan.getString("job_id"), plan.getString("enable"),
                plan.getDynamicObjectCollection("entryentity").get(0).getString("jobnumber")));

        // A second sync keeps the ids and replaces the cron.
        String jobId = dto.getJobId();
        String planId = dto.getPlanId();
        dto.setRepeatMode(FATVSRepeatModeEnum.ByHours);
        dto.setMinutes(new int[] {0, 30});
        // Minutes 0 and 30 in ByHours mode give a cron that fires at both minutes of every hour.
        FATVSScheduleHelper.syncSchedule(dto);
        assertEquals(Arrays.asList(jobId, planId, "0 0,30 * * * ?"), Arrays.asList(dto.getJobId(), dto.getPlanId(),
                MemoryStore.find("sch_schedule", planId).getString("plan")));
        assertEquals(1, MemoryStore.load("sch_job", null, null, -1).size());
        assertEquals(1, MemoryStore.load("sch_schedule", null, null, -1).size());

        FATVSScheduleHelper.setEnable(Arrays.asList(planId), false);
        assertEquals("0", MemoryStore.find("sch_job", jobId).getString("enable"));
        assertEquals("0", MemoryStore.find("sch_schedule", planId).getString("enable"));
        // Cleared so the deleted list holds only what delete removes: the plan, then the job, then
        // the task define.
        MemoryStore.clearJournal();
        FATVSScheduleHelper.delete(Arrays.asList(planId));
        assertEquals(Arrays.asList("sch_schedule:" + planId, "sch_job:" + jobId, "sch_taskdefine:fatvs_5001"), MemoryStore.getDeleted());
    }

    @Test
    void cronOfEachRepeatMode() {
        UrgeSeed.seed();
        // ByMinutes ignores the given minute and hour and fires every minute. ByWeeks sets the
        // minute to 0 despite minutes {5} and lists the hours and weekdays.
        assertEquals("0 * * * * ?", cron(FATVSRepeatModeEnum.ByMinutes, new int[] {5}, new int[] {8}, null, null));
        assertEquals("0 0 8,20 ? * 2,6", cron(FATVSRepeatModeEnum.ByWeeks, new int[] {5}, new int[] {8, 20}, new int[] {2, 6}, null));
        assertEquals("0 0 8 15 * ?", cron(FATVSRepeatModeEnum.ByMonths, null, new int[] {8}, null, new int[] {15}));
        // The month's end (32) takes the place of every other day.
        assertEquals("0 0 8 L * ?", cron(FATVSRepeatModeEnum.ByMonths, null, new int[] {8}, null, new int[] {1, 32}));

        FATVSScheduleSyncDTO custom = dto(FATVSRepeatModeEnum.ByCustomize, null, null, null, null);
        custom.setCronExpression("0 15 10 ? * MON-FRI");
        assertEquals("0 15 10 ? * MON-FRI", FATVSScheduleHelper.syncSchedule(custom).getCronExpression());
        custom.setCronExpression("");
        // An empty custom cron is refused with KDBizException.
        assertThrows(KDBizException.class, () -> FATVSScheduleHelper.syncSchedule(custom));
        custom.setSchemaId(0L);
        assertThrows(KDBizException.class, () -> FATVSScheduleHelper.syncSchedule(custom));
    }

    @Test
    void cronIsAcceptedAtMostOnceAMinuteAndItsFireTimesAreListed() {
        // Accepted only when valid and firing at most once a minute, so every 30 seconds and hour
        // 25 are both refused.
        assertTrue(FATVSScheduleHelper.checkCron("0 * * * * ?"));
        assertFalse(FATVSScheduleHelper.checkCron("0/30 * * * * ?"));
        assertFalse(FATVSScheduleHelper.checkCron("0 0 25 * * ?"));

        // The deprecated constructor counts years from 1900 and months from 0, so this is midnight
        // on the first of January. Fire times are joined with a comma and CRLF.
        Date start = new Date(126, 0, 1);
        assertEquals("2026-01-01 08:00:00,\r\n2026-01-02 08:00:00", FATVSScheduleHelper.computeFireTimesStr("0 0 8 * * ?", null, start, 2));
        UrgeSeed.seed();
        String planId = FATVSScheduleHelper.syncSchedule(dto(FATVSRepeatModeEnum.ByMonths, null, new int[] {6}, null, new int[] {32})).getPlanId();
        // With a null cron the plan's stored cron is used, and day 32 became L, so the first fire
        // is the 31st at 06:00. An unknown plan id gives an empty string.
        assertEquals("2026-01-31 06:00:00", FATVSScheduleHelper.computeFireTimesStr(null, planId, start, 1));
        assertEquals("", FATVSScheduleHelper.computeFireTimesStr(null, "404", start, 1));
    }
}
