/*
 * Seeds skills, skill flags and skill run records for employee 2001 and checks the detail helper's
 * queries over them. The assigned-skill lookup, flag lookup, latest run per skill and per-employee
 * sums are each asserted against numbers traced from the seed.
 */
package kd.fi.fatvs.business.employee.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.PlatformRunner;

class EmployeeDetailHelperTest {

    @Test
    void skillsFlagsLatestRunsAndSums() {
        // Skills 11 and 12 are distributed and 13 is not; only 12 is both distributed and
        // unlocked. Runs 61 and 62 belong to skill 11 on successive days, and run 63 belongs to
        // skill 12 under employee 2002.
        PlatformRunner.seed(JSON.parseObject("{\"entities\":{"
                + "\"fatvs_skill\":[{\"id\":11,\"employee\":{\"id\":2001},\"distributestatus\":\"1\",\"unlockstatus\":\"0\"},"
                + "{\"id\":12,\"employee\":{\"id\":2001},\"distributestatus\":\"1\",\"unlockstatus\":\"1\"},"
                + "{\"id\":13,\"employee\":{\"id\":2001},\"distributestatus\":\"0\",\"unlockstatus\":\"1\"}],"
                + "\"fatvs_skillflag\":[{\"id\":51,\"name\":\"F\"},{\"id\":52}],"
                + "\"fatvs_skill_runtimedata\":["
                + "{\"id\":61,\"skill\":{\"id\":11},\"employee\":{\"id\":2001},\"begintime\":\"2026-01-02\",\"totalcount\":4,\"savemoney\":1.5},"
                + "{\"id\":62,\"skill\":{\"id\":11},\"employee\":{\"id\":2001},\"begintime\":\"2026-01-03\",\"totalcount\":6,\"savemoney\":2},"
                + "{\"id\":63,\"skill\":{\"id\":12},\"employee\":{\"id\":2002},\"begintime\":\"2026-01-01\",\"totalcount\":9}]}}"));

        DynamicObjectCollection assigned = EmployeeDetailHelper.getEmployAllTech(5, 2001L);
        // Only the two distributed skills come back, 12 before 11.
        assertEquals(Arrays.asList(12L, 11L), Arrays.asList(assigned.get(0).get("id"), assigned.get(1).get("id")));
        // Without the first argument, all three skills of 2001 are returned.
        assertEquals(3, EmployeeDetailHelper.getEmployAllTech(2001L).size());
        assertEquals(1, EmployeeDetailHelper.getSkillFlag(new HashSet<>(Arrays.asList(51L))).size());

        Map<Long, List<DynamicObject>> latest = EmployeeDetailHelper.getSkillOperationData(new HashSet<>(Arrays.asList(11L, 12L)));
        // 62 wins over 61 for its later begintime. Skill 12 has only run 63, whose employee
        // differs, so the latest-run lookup is keyed by skill alone.
        assertEquals(62L, latest.get(11L).get(0).getPkValue());
        assertEquals(63L, latest.get(12L).get(0).getPkValue());

        DynamicObject sums = EmployeeDetailHelper.getEmployAllRunData(2001L).get(0);
        // 4 + 6 = 10 runs and 1.5 + 2 = 3.5 saved for 2001; run 63 belongs to 2002 and is left
        // out.
        assertEquals(10, sums.getBigDecimal("totalcount").intValue());
        assertEquals("3.5", sums.getBigDecimal("savemoney").toPlainString());
    }
}
