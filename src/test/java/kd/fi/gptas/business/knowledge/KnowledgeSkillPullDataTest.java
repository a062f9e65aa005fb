/*
 * Checks the pulled skill data for one whole day: the run totals cover that day, while the
 * indicator values cover all seeded data, and another skill number is expected to get no data.
 */
package kd.fi.gptas.business.knowledge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.stub.PlatformRunner;

class KnowledgeSkillPullDataTest {

    private static SkillRunResult pull(String skillNum) {
        SkillRunContext context = new SkillRunContext();
        context.setSkillNum(skillNum);
        // The start and end are the first and last second of the same day.
        context.setStartTime(JSON.parseObject("\"2026-01-05 00:00:00\"", Date.class));
        context.setEndTime(JSON.parseObject("\"2026-01-05 23:59:59\"", Date.class));
        context.setSkillResult(new SkillRunResult());
        return new KnowledgeSkillPullData().pullData(context);
    }

    @Test
    void totalsInTheWindowAndIndicatorsOverAllData() {
        // The fourth log falls on the next day, outside the window.
        PlatformRunner.seed(JSON.parseObject("{\"entities\":{"
                + "\"gptas_skillaccesslog\":[{\"userid\":1,\"accesstime\":\"2026-01-05 00:00:00\"},"
                + "{\"userid\":1,\"accesstime\":\"2026-01-05 09:00:00\"},{\"userid\":2,\"accesstime\":\"2026-01-05 23:59:59\"},"
                + "{\"userid\":3,\"accesstime\":\"2026-01-06 08:00:00\"}],"
                + "\"gptas_knowledge_area\":[{\"id\":1},{\"id\":2}],"
                + "\"gptas_klg_allocates\":[{\"enable\":\"1\",\"status\":\"C\"},{\"enable\":\"0\",\"status\":\"C\"},"
                + "{\"enable\":\"1\",\"status\":\"B\"}]}}"));

        SkillRunResult result = pull("znkf");

        assertEquals(2, result.getTotalCount());
        assertEquals(0, result.getFailCount());
        // Values 2, 1, 3 and 4 agree with the two knowledge areas, the one allocation both enabled
        // and at status C, the three distinct users and the four logs.
        assertEquals("zslysl=2,zsksl=1,fwyhs=3,wxzcs=4", result.getData().stream()
                .map(m -> m.get("number") + '=' + m.get("value")).collect(Collectors.joining(",")));
        assertEquals(Arrays.asList("0", "0", "0", "0"),
                result.getData().stream().map(m -> m.get("valueType")).collect(Collectors.toList()));
        // Any other skill number is expected to leave the data null.
        assertNull(pull("other").getData());
    }
}
