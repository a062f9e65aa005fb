/*
 * Checks the access-log helper against seeded skills and logs: recording and updating an access,
 * ranking and listing skills, and counting and summarising accesses over date ranges. Each
 * expected figure traces back to the seed, and the disabled skill OFF is expected to stay out of
 * the ranking, the selection list and the statistics.
 */
package kd.fi.gptas.business.accesslog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlatformRunner;

class GPTSkillAccesslogHelperTest {

    private static final Date NOW = new Date();
    /**
     * OLD lies three days (3 × 86,400,000 ms) before NOW.
     */
    private static final Date OLD = new Date(NOW.getTime() - 3 * 86400000L);
    private static final String AI = "AI_CUSTOMER_SERVICE";

    /**
     * The access time is written to the second, so NOW's milliseconds are dropped.
     */
    private static String access(long id, long user, String skill, boolean result, Date time) {
        return "{'id':" + id + ",'userid':" + user + ",'skillnumber':'" + skill + "','result':" + result
                + ",'accesstime':'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time) + "'}";
    }

    @BeforeEach
    void seed() {
        PlatformRunner.seed(JSON.parseObject("{'context':{'currUserId':5},'entities':{'gptas_skill':["
                + "{'id':1,'name':'客服','skilltype':'" + AI + "','enable':'1'},"
                + "{'id':2,'name':'报销','skilltype':'EXPENSE','enable':'1'},"
                + "{'id':3,'name':'停用','skilltype':'OFF','enable':'0'}],"
                + "'gptas_skillaccesslog':[" + access(1, 5, AI, true, NOW) + "," + access(2, 5, AI, false, NOW) + ","
                + access(3, 6, "EXPENSE", true, NOW) + "," + access(4, 7, "OFF", true, NOW) + ","
                + access(5, 8, AI, true, OLD) + "]}}"));
    }

    @Test
    void accessIsLoggedAndUpdatedThroughTheCache() {
        Long id = GPTSkillAccesslogHelper.accesslog("EXPENSE");
        assertEquals("", BusinessDataServiceHelper.loadSingle(id, "gptas_skillaccesslog").getString("skillname"));

        // Only the skill number is passed, so the helper must find the current user's new log
        // itself.
        GPTSkillAccesslogHelper.updateAccessLog("EXPENSE", Boolean.TRUE);

        assertTrue(BusinessDataServiceHelper.loadSingle(id, "gptas_skillaccesslog").getBoolean("result"));
    }

    @Test
    void rankingAndSelectIndexCountOnlyEnabledSkills() {
        // EXPENSE goes from 1 log to 4, and AI has 3 including the old log 5, so the ranking spans
        // all dates.
        for (int i = 0; i < 3; i++) {
            GPTSkillAccesslogHelper.accesslog("EXPENSE");
        }
        List<Map<String, Object>> ranking = GPTSkillAccesslogHelper.accessRanking();

        assertEquals("[{sortno=1, fskillname=报销, total=4}, {sortno=2, fskillname=客服, total=3}]",
                ranking.stream().map(m -> "{sortno=" + m.get("sortno") + ", fskillname=" + m.get("fskillname")
                        + ", total=" + m.get("total") + "}").collect(Collectors.toList()).toString());
        assertEquals("[:全局, EXPENSE:报销, " + AI + ":客服]", GPTSkillAccesslogHelper.getSelectIndex().stream()
                .map(c -> c.getValue() + ":" + c.getCaption()).collect(Collectors.toList()).toString());
    }

    @Test
    void statisticsOverWholeDaysOfEnabledSkills() {
        // Today's enabled logs 1, 2 and 3 give 3 accesses, 2 skills, users 5 and 6, and 2
        // successes of 3, or 66.67%.
        Map<String, Object> all = GPTSkillAccesslogHelper.dataStatistics(null, NOW, NOW);
        assertEquals("2/3/2/66.67%", all.get("skillcount") + "/" + all.get("total") + "/" + all.get("users") + "/"
                + all.get("successrate"));
        // For AI from OLD on, logs 1, 2 and 5 count, by users 5 and 8, with 2 of 3 successful.
        Map<String, Object> one = GPTSkillAccesslogHelper.dataStatistics(AI, OLD, NOW);
        assertEquals("1/3/2/66.67%", one.get("skillcount") + "/" + one.get("total") + "/" + one.get("users") + "/"
                + one.get("successrate"));
        assertEquals("0%", GPTSkillAccesslogHelper.dataStatistics(AI, null, NOW).get("successrate"));

        assertEquals(3, GPTSkillAccesslogHelper.getCountBySkillNumber(AI, null, null));
        // A start one day back drops log 5, leaving 2.
        assertEquals(2, GPTSkillAccesslogHelper.getCountBySkillNumber(AI, new Date(NOW.getTime() - 86400000L), NOW));
        // 12345 becomes 1.23 万 (ten thousands) at two places, 20000 drops its trailing zeros, and
        // 999 stays as it is.
        assertEquals("999/1.23万/2万", GPTSkillAccesslogHelper.fixNum(999) + "/" + GPTSkillAccesslogHelper.fixNum(12345)
                + "/" + GPTSkillAccesslogHelper.fixNum(20000));
    }
}
