/*
 * Drives the runtime-data helper through daily pushes for a skill number, the alarm comparison of
 * a value with a warning detail, and the SQL move of a skill's rows between offices. Pushes are
 * maps with skillNum, totalCount, failCount, date and data entries. A second push for a stored day
 * updates that record, and a locked skill accepts a push but stores nothing.
 */
package kd.fi.fatvs.business.skill.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;

class SkillRuntimeDataServiceHelperTest {

    /**
     * Seeds one skill numbered S1 with labor efficiency 10 and labor cost 5; unlockstatus "1" lets
     * pushes store data and "0" does not.
     */
    private static void seedSkill(String unlockstatus) {
        PlatformRunner.seed(JSON.parseObject("{\"entities\":{\"fatvs_skill\":[{\"id\":11,\"number\":\"S1\",\"unlockstatus\":\""
                + unlockstatus + "\",\"laborefficiency\":10,\"laborcost\":5,\"employee\":{\"id\":2001},\"office\":{\"id\":1}}]}}"));
    }

    /**
     * Returns the helper's result map, read through its isSuceess and message keys; a null
     * argument is still put under its key.
     */
    private static Map<String, Object> push(String skillNum, Integer totalCount, Integer failCount, String date) {
        Map<String, Object> map = new HashMap<>();
        map.put("skillNum", skillNum);
        map.put("totalCount", totalCount);
        map.put("failCount", failCount);
        map.put("date", date);
        map.put("data", Collections.singletonList(Collections.singletonMap("name", "n")));
        return SkillRuntimeDataServiceHelper.pushRuntimeData(map);
    }

    private static List<DynamicObject> runtimeData() {
        return MemoryStore.load("fatvs_skill_runtimedata", null, null, -1);
    }

    @Test
    void pushStoresTheDayThenUpdatesIt() {
        seedSkill("1");

        assertEquals(Boolean.TRUE, push("S1", 87, 1, "2026-01-05 00:00:00").get("isSuceess"));
        DynamicObject stored = runtimeData().get(0);
        // Both pushes of this day follow one rate per count: 87 × 2.175 = 189.225, and later 50 ×
        // 2.175 = 108.75.
        assertEquals(0, new BigDecimal("189.225").compareTo(stored.getBigDecimal("peoplework")));
        assertEquals(0, new BigDecimal("43.5").compareTo(stored.getBigDecimal("savemoney")));
        assertEquals(11L, stored.get("skill"));

        assertEquals(Boolean.TRUE, push("S1", 50, 0, "2026-01-05 00:00:00").get("isSuceess"));
        assertEquals(1, runtimeData().size());
        assertEquals(new BigDecimal("108.75"), runtimeData().get(0).getBigDecimal("peoplework"));
        assertEquals(50, runtimeData().get(0).getInt("totalcount"));

        // A record pulled for a skill without labor efficiency holds 0 there; a push still updates it.
        DynamicObject pulled = runtimeData().get(0);
        pulled.set("laborefficiency", BigDecimal.ZERO);
        SaveServiceHelper.save(new DynamicObject[] {pulled});
        assertEquals(Boolean.TRUE, push("S1", 7, 0, "2026-01-05 00:00:00").get("isSuceess"));
        assertEquals(7, runtimeData().get(0).getInt("totalcount"));
        // Zero comes from the record's own efficiency, since the seeded skill still has 10.
        assertEquals(0, BigDecimal.ZERO.compareTo(runtimeData().get(0).getBigDecimal("peoplework")));

        // A new day adds a second record rather than updating the first.
        push("S1", 1, 0, "2026-01-06 00:00:00");
        assertEquals(2, runtimeData().size());
        // A push without parameters, which the insert takes, updates the day too.
        assertEquals(Boolean.TRUE, SkillRuntimeDataServiceHelper.pushRuntimeData(JSON.parseObject(
                "{\"skillNum\":\"S1\",\"totalCount\":2,\"failCount\":0,\"date\":\"2026-01-06 00:00:00\"}")).get("isSuceess"));
        assertEquals(2, runtimeData().get(1).getInt("totalcount"));
    }

    @Test
    void invalidPushesFailAndLockedSkillsStoreNothing() {
        seedSkill("0");

        // Each invalid push returns isSuceess false with a message about the problem: a missing
        // failCount, a missing date, an unknown skill number, or a date that cannot be parsed.
        Map<String, Object> missing = push("S1", 3, null, "2026-01-05 00:00:00");
        assertEquals(Boolean.FALSE, missing.get("isSuceess"));
        assertTrue(missing.get("message").toString().contains("failCount"));
        assertTrue(push("S1", 3, 0, null).get("message").toString().contains("date"));
        assertEquals("S9技能不存在", push("S9", 3, 0, "2026-01-05 00:00:00").get("message"));
        assertEquals(Boolean.FALSE, push("S1", 3, 0, "5th of May").get("isSuceess"));

        // S1 is seeded locked here, so this valid push reports success yet leaves the runtime data
        // empty.
        assertEquals(Boolean.TRUE, push("S1", 3, 0, "2026-01-05 00:00:00").get("isSuceess"));
        assertTrue(runtimeData().isEmpty());
    }

    /**
     * Columns are compare status, index type, value, alarm value and expected result. Status 1
     * raises on greater, 2 on less, 3 on greater or equal, 4 on less or equal, and 9 never raises.
     * Index type 1 takes percent values.
     */
    @ParameterizedTest
    @CsvSource({"1, 0, 11, 10, true", "1, 0, 10, 10, false", "2, 0, 9, 10, true", "2, 0, 10, 10, false",
            "3, 0, 10, 10, true", "3, 0, 9.99, 10, false", "4, 0, 10, 10, true", "4, 0, 10.01, 10, false",
            "1, 1, 12.5%, 10%, true", "2, 1, 12.5%, 10%, false", "9, 0, 11, 10, false", "1, 1, 125, 20%, true",
            "2, 1, 12.5%, 100, true"})
    void alarmRuleComparesTheValueWithTheAlarmValue(String compare, String type, String value, String alarm,
            boolean error) {
        DynamicObject warnDetail = BusinessDataServiceHelper.newDynamicObject("fatvs_warndetail");
        warnDetail.set("comparestatus", compare);
        warnDetail.set("indextype", type);
        warnDetail.set("alarmvalue", alarm);

        assertEquals(error, SkillRuntimeDataServiceHelper.checkAlarmWhetherError(value, warnDetail));
    }

    @Test
    void adjustMovesOnlyTheSkillsRowsOfTheOffice() {
        PlatformRunner.seed(JSON.parseObject("{\"sql\":{\"fi\":\"INSERT INTO t_fatvs_skillruntimedata VALUES "
                + "(1, 11, 100), (2, 11, 100), (3, 12, 100), (4, 11, 300);\"}}"));

        // Rows 1 and 2 match both skill 11 and office 100; row 3 has another skill and row 4
        // another office, so only the first two change.
        SkillRuntimeDataServiceHelper.adjustSkillRuntimeData(11, 100, 200);

        List<Long> offices = new ArrayList<>();
        try (DataSet rows = DB.queryDataSet("test", DBRoute.of("fi"),
                "select foffice from t_fatvs_skillruntimedata order by fid")) {
            rows.forEach(row -> offices.add(row.getLong("foffice")));
        }
        assertEquals(java.util.Arrays.asList(200L, 200L, 100L, 300L), offices);
    }
}
