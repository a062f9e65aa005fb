/*
 * Runs the scheduled pull of skill runtime data over seeded skills, access logs, run flags,
 * indices and warning details, then inspects what it saved or deleted. Pulls run from a skill's
 * flag time, or midnight without one, up to now, with one runtime-data record per day. Accesses in
 * each window are counted and alarm messages are replaced. The skill's flag then moves to the
 * pull's end time.
 */
package kd.fi.fatvs.business.skill.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;
import kd.fi.fatvs.common.utils.DateUtils;

class SkillRuntimeDataPullTaskTest {

    private static final Date TODAY = DateUtils.getFirstDayTime(new Date(), 0);

    /**
     * Formats to whole seconds, so seeded times must carry no milliseconds to compare equal after
     * the round trip.
     */
    private static String at(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static String znkf(String apps) {
        return "{\"id\":41,\"number\":\"znkf\",\"unlockstatus\":\"1\",\"preset\":true,\"laborefficiency\":10,"
                + "\"laborcost\":1000,\"classpath\":\" kd.fi.gptas.business.knowledge.KnowledgeSkillPullData \","
                + "\"mulbelongapp\":[" + Arrays.stream(apps.split(",")).map(a -> "{\"fbasedataid\":{\"id\":\"" + a + "\"}}")
                        .collect(Collectors.joining(",")) + "]}";
    }

    private static String accessAt(Date... times) {
        return ",\"gptas_skillaccesslog\":[" + Arrays.stream(times).map(t -> "{\"userid\":101,\"accesstime\":\"" + at(t) + "\"}")
                .collect(Collectors.joining(",")) + "]";
    }

    private static String flagAt(Date latest) {
        return ",\"fatvs_skillruntimeflag\":[{\"id\":61,\"skill\":{\"id\":41},\"latesttime\":\"" + at(latest) + "\"}]";
    }

    /**
     * The seed holds only app A1 numbered gptas; any other app id, such as GONE, has no bizapp
     * row.
     */
    private static void run(String skills, String extra) {
        PlatformRunner.seed(JSON.parseObject("{\"entities\":{\"bos_devportal_bizapp\":[{\"id\":\"A1\",\"number\":\"gptas\"}],"
                + "\"fatvs_skill\":[" + skills + "]" + extra + "}}"));
        new SkillRuntimeDataPullTask().execute(RequestContext.get(), new HashMap<>());
    }

    private static List<DynamicObject> saved(String entity) {
        return MemoryStore.getSaved().stream().filter(o -> entity.equals(o.getDataEntityType().getName()))
                .collect(Collectors.toList());
    }

    private static Date hoursAfter(Date date, double hours) {
        return new Date(date.getTime() + (long) (hours * 3600_000L));
    }

    @Test
    void presetAndExtensionSkillsArePulledAndSaved() {
        // Halfway between midnight and now, cut to whole seconds: with midnight at 0 ms and now at
        // 10,001 ms, 10,001 / 2000 = 5 and 5 × 1000 = 5,000 ms.
        Date mid = new Date((TODAY.getTime() + System.currentTimeMillis()) / 2000 * 1000);
        run(znkf("A1") + ",{\"id\":42,\"number\":\"ext\",\"unlockstatus\":\"1\",\"preset\":false,"
                + "\"laborefficiency\":100,\"laborcost\":6000}",
                accessAt(mid, mid, hoursAfter(TODAY, -1))
                + ",\"fatvs_skill_index\":[{\"id\":51,\"number\":\"41_zslysl\",\"skill\":{\"id\":41}}],"
                + "\"fatvs_warndetail\":[{\"id\":31,\"enable\":\"1\",\"skill\":{\"id\":41},\"skillindex\":{\"id\":51,"
                + "\"number\":\"41_zslysl\"},\"indextype\":\"0\",\"comparestatus\":\"1\",\"alarmvalue\":\"0\"}],"
                + "\"fatvs_alarmmessage\":[{\"id\":71,\"alarmstatus\":\"1\"}],\"gptas_knowledge_area\":[{\"id\":1}]");

        // Alarm message 71 is deleted. The enabled warning on index 41_zslysl with alarm value 0
        // then saves one new message with status 1.
        assertEquals(Arrays.asList("fatvs_alarmmessage:71"), MemoryStore.getDeleted());
        List<DynamicObject> rows = saved("fatvs_skill_runtimedata");
        assertEquals(2, rows.size());
        DynamicObject knowledge = rows.get(0);
        assertEquals(TODAY, knowledge.getDate("begintime"));
        // Only the two accesses at mid count; the third, an hour before midnight, lies outside
        // today's window.
        assertEquals(2, knowledge.getInt("totalcount"));
        assertEquals("4.350000", knowledge.getBigDecimal("peoplework").toPlainString());
        assertEquals("200.000000", knowledge.getBigDecimal("savemoney").toPlainString());
        assertEquals(4, knowledge.getDynamicObjectCollection("entryentity").size());
        assertEquals(2000, rows.get(1).getInt("totalcount"));
        assertEquals("10%", rows.get(1).getDynamicObjectCollection("entryentity").get(0).getString("paramvalue"));
        assertEquals(7, saved("fatvs_skill_index").size());
        List<DynamicObject> alarms = saved("fatvs_alarmmessage");
        assertEquals(1, alarms.size());
        assertEquals("1", alarms.get(0).getString("alarmstatus"));
        List<DynamicObject> flags = saved("fatvs_skillruntimeflag");
        assertEquals(2, flags.size());
        // Both flags end at one latest time, which is also the end time of today's knowledge
        // record.
        assertEquals(flags.get(0).getDate("latesttime"), knowledge.getDate("endtime"));
        assertEquals(flags.get(0).getDate("latesttime"), flags.get(1).getDate("latesttime"));
    }

    @Test
    void aGapOfDaysIsPulledDayByDayAndTheSameDayOnce() {
        // 23:00 on the day three days before today; the rows below show that
        // getFirstDayTime(start, -i) names the i-th following day.
        Date start = hoursAfter(DateUtils.getFirstDayTime(TODAY, 3), 23);
        // Accesses fall exactly at start, 13 hours later at noon of the next day, and one second
        // before the end of the second following day.
        run(znkf("A1"), flagAt(start) + accessAt(start, hoursAfter(start, 13), hoursAfter(start, 49 - 1.0 / 3600)));

        List<DynamicObject> rows = saved("fatvs_skill_runtimedata");
        assertEquals(4, rows.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 0 ? start : DateUtils.getFirstDayTime(start, -i), rows.get(i).getDate("begintime"));
            // Row 0 runs from start to the end of its day and excludes the access at exactly
            // start. Rows 1 and 2 hold one access each, and row 3, today, holds none.
            assertEquals(i == 1 || i == 2 ? 1 : 0, rows.get(i).getInt("totalcount"));
        }
        assertEquals(DateUtils.getLastDayTime(start, 0), rows.get(0).getDate("endtime"));
        DynamicObject flag = saved("fatvs_skillruntimeflag").get(0);
        // The existing flag 61 is updated rather than a new one created.
        assertEquals(61L, flag.getPkValue());
        assertEquals(flag.getDate("latesttime"), rows.get(3).getDate("endtime"));

        Date earlier = new Date(System.currentTimeMillis() - 1000);
        run(znkf("A1"), flagAt(earlier));
        rows = saved("fatvs_skill_runtimedata");
        assertEquals(1, rows.size());
        // A flag one second old yields one record for today that begins at the flag time, compared
        // in whole seconds.
        assertTrue(rows.get(0).getDate("begintime").getTime() / 1000 == earlier.getTime() / 1000);
    }

    @Test
    void aSecondAppServesWhenTheFirstFailsAndSkillsWithoutLabourAreSkipped() {
        // App GONE has no row, yet the skill still gets its record through A1.
        run(znkf("GONE,A1"), "");
        assertEquals(1, saved("fatvs_skill_runtimedata").size());

        // With only the missing app, and a second skill lacking labor efficiency, nothing at all
        // is saved.
        run(znkf("GONE") + ",{\"id\":43,\"number\":\"ext\",\"unlockstatus\":\"1\",\"laborcost\":6000}", "");
        assertTrue(MemoryStore.getSaved().isEmpty());
    }
}
