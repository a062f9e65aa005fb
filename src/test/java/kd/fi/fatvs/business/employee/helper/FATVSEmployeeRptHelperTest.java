/*
 * Builds the employee report's data sets from seeded employees, skills and run figures. It checks
 * the widest skill count, the per-employee skill columns and the summed figures. buildSkillDataSet
 * is given a skill width of 2, matching getMaxSkillCnt, and yields numbered skillname and skillimg
 * columns keyed by empid. Each query DataSet opened here is closed by try-with-resources.
 */
package kd.fi.fatvs.business.employee.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.PlatformRunner;

class FATVSEmployeeRptHelperTest {

    @Test
    void reportDataSetsOfSkillsAndFigures() {
        // 2001 has two distributed skills, 2002 has one distributed and one not, and 2003 has
        // none; only 2001 has runs.
        PlatformRunner.seed(JSON.parseObject("{\"entities\":{"
                + "\"fatvs_employee\":[{\"id\":2001,\"name\":\"A\",\"usertype\":\"0\"},{\"id\":2002,\"name\":\"B\"},{\"id\":2003,\"name\":\"C\"}],"
                + "\"fatvs_skill\":[{\"id\":11,\"employee\":{\"id\":2001},\"distributestatus\":\"1\",\"name\":\"S1\",\"picturefield\":\"/kingdee/x/icons/pc/s1.png\"},"
                + "{\"id\":12,\"employee\":{\"id\":2001},\"distributestatus\":\"1\",\"name\":\"S2\",\"picturefield\":\"/img/s2.png\"},"
                + "{\"id\":13,\"employee\":{\"id\":2002},\"distributestatus\":\"1\",\"name\":\"S3\"},"
                + "{\"id\":14,\"employee\":{\"id\":2002},\"distributestatus\":\"0\",\"name\":\"S4\"}],"
                + "\"fatvs_skill_runtimedata\":[{\"id\":61,\"employee\":{\"id\":2001},\"totalcount\":123456,\"peoplework\":100,\"savemoney\":20000},"
                + "{\"id\":62,\"employee\":{\"id\":2001},\"totalcount\":4,\"peoplework\":50.5,\"savemoney\":1}]}}"));
        ORM orm = ORM.create();
        String empFields = "id,image,name,office,position,usertype";

        try (DataSet employees = orm.queryDataSet("test", "fatvs_employee", empFields, null)) {
            // Matches the most distributed skills any seeded employee holds: 2001 has two, and
            // 2002 counts one because skill 14 is not distributed.
            assertEquals(2, FATVSEmployeeRptHelper.getMaxSkillCnt(orm, employees));
        }
        Map<Long, Row> skills = new HashMap<>();
        FATVSEmployeeRptHelper.buildSkillDataSet(orm, 2).forEach(row -> skills.put(row.getLong("empid"), row));
        // A picture path containing icons/ is rewritten from that segment onto the server address,
        // while "/img/s2.png" is returned as stored.
        assertEquals("http://127.0.0.1:8080/ierp/icons/pc/s1.png", skills.get(2001L).getString("skillimg1"));
        assertEquals("S2", skills.get(2001L).getString("skillname2"));
        assertEquals("/img/s2.png", skills.get(2001L).getString("skillimg2"));
        // 2002 has a single distributed skill, so its second column stays null.
        assertNull(skills.get(2002L).getString("skillname2"));

        Map<Long, Row> figures = new HashMap<>();
        try (DataSet employees = orm.queryDataSet("test", "fatvs_employee", empFields, null)) {
            FATVSEmployeeRptHelper.statisticsSkillRuntimeDataSet(orm, employees, QFilter.of("1=1"))
                    .forEach(row -> figures.put(row.getLong("id"), row));
        }
        // There is one row per employee, including 2003, which has no runs and null figures.
        assertEquals(3, figures.size());
        // Expected values match summing each field and dividing by 10000 to two places: 123456 + 4
        // = 123460 gives 12.35, 100 + 50.5 = 150.5 gives 0.02, and 20000 + 1 = 20001 gives 2.
        // compareTo ignores scale.
        assertEquals(0, new BigDecimal("12.35").compareTo(figures.get(2001L).getBigDecimal("totalcount")));
        assertEquals(0, new BigDecimal("0.02").compareTo(figures.get(2001L).getBigDecimal("peoplework")));
        assertEquals(0, new BigDecimal("2").compareTo(figures.get(2001L).getBigDecimal("savemoney")));
        assertNull(figures.get(2003L).getBigDecimal("totalcount"));
    }
}
