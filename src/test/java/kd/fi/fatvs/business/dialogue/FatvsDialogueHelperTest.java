/*
 * Exercises the dialogue helper against data seeded from examples/dialogue.json. It covers the
 * catalogue of the assistant and employees with their skills, each user's default employee, paged
 * chat history with renaming, deleting and comments, and relative time labels. Several tests
 * compare OpenDataSets.count() before and after a call to check that the helper leaves no DataSet
 * open. History rows are built as JSON strings with times relative to now, so the thirty-day
 * window and the labels hold whenever the tests run.
 */
package kd.fi.fatvs.business.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.OpenDataSets;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;

class FatvsDialogueHelperTest {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The path is relative to the working directory, so tests must run where examples/ is
     * reachable.
     */
    private static JSONObject example() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("examples/dialogue.json")), StandardCharsets.UTF_8));
    }

    private static String ago(long minutes) {
        return LocalDateTime.now().minusMinutes(minutes).format(FORMAT);
    }

    /**
     * Builds one chat history with a single user entry whose id is "50" plus the number without
     * its first letter, so "c1" gives 501, which editContentComment targets later. Both
     * operatetime and chatcreatetime lie minutesAgo in the past.
     */
    private static String history(String number, String name, long user, long minutesAgo) {
        return "{\"number\":\"" + number + "\",\"name\":\"" + name + "\",\"chatuser\":" + user + ",\"operatetime\":\""
                + ago(minutesAgo) + "\",\"entryentity\":[{\"id\":50" + number.substring(1) + ",\"type\":\"user\",\"skill\":{\"id\":11},"
                + "\"chatcreatetime\":\"" + ago(minutesAgo) + "\",\"content_tag\":\"[{\\\"content\\\":\\\"q\\\"}]\",\"comment\":\"0\"}]}";
    }

    @Test
    void catalogueListsTheAssistantThenEmployeesWithDialogueSkills() throws Exception {
        PlatformRunner.seed(example());
        // Snapshot of open datasets; equality afterwards shows the call left no extra dataset
        // open.
        int open = OpenDataSets.count();

        List<Map<String, Object>> all = FatvsDialogueHelper.getEmpDialoguSkill();

        assertEquals(open, OpenDataSets.count());
        // The assistant entry comes first, then the one employee with dialogue skills in the
        // example data.
        assertEquals(2, all.size());
        Map<String, Object> cosmic = all.get(0);
        assertEquals(true, cosmic.get("cosmic"));
        assertEquals("Cosmic", cosmic.get("title"));
        assertEquals("财务助手", cosmic.get("position"));
        assertEquals(new HashSet<>(Arrays.asList("问答", "报表")), cosmic.get("description"));
        Map<String, Object> emp = all.get(1);
        assertEquals("2001", emp.get("id"));
        assertEquals("费用会计", emp.get("position"));
        assertEquals(true, emp.get("isdefault"));
        List<Map<String, Object>> skills = (List<Map<String, Object>>) emp.get("skills");
        assertEquals("AI_CUSTOMER_SERVICE", skills.get(0).get("skillType"));
        // A skill icon yields a path under icons/, while a stored picture goes through attachment
        // download.do; both are prefixed with the local server address.
        assertEquals("http://127.0.0.1:8080/ierp/icons/skill/kf.png", skills.get(0).get("img"));
        assertEquals("http://127.0.0.1:8080/ierp/attachment/download.do?path=fatvs/r.png", skills.get(1).get("img"));
        assertEquals("0-1", ((List<Map<String, Object>>) skills.get(0).get("recommend")).get(0).get("id"));
    }

    @Test
    void defaultEmployeeIsChangedForItsUserOrCreatedForANewOne() throws Exception {
        PlatformRunner.seed(example());

        // Under the example's initial user, the existing default row 91 is repointed to 2002
        // rather than a new row being added.
        assertTrue(FatvsDialogueHelper.saveOrModifyDefaultEmp(2002L));
        RequestContext.get().setCurrUserId(6L);
        // User 6 has no default row yet, so one is created, giving two rows in total.
        assertTrue(FatvsDialogueHelper.saveOrModifyDefaultEmp(2001L));

        assertEquals(2002L, MemoryStore.find("fatvs_user_default_emp", 91L).getLong("employee"));
        assertEquals(2, MemoryStore.load("fatvs_user_default_emp", null, null, -1).size());
        RequestContext.get().setCurrUserId(5L);
        // Switched to user 5, employee 2001 is no longer flagged default.
        assertFalse((Boolean) FatvsDialogueHelper.getEmpDialoguSkill().get(1).get("isdefault"));
    }

    @Test
    void historyIsPagedWithinThirtyDaysByNameAndCanBeRenamedDeletedAndCommented() throws Exception {
        // Seeds five histories: c1 and c2 of user 5 within thirty days, c3 of user 5 forty days
        // old, and c4 and c5 of user 6. For c5, a robot entry 515 is appended, and replaceFirst
        // moves the first chatcreatetime, entry 505's, to a fixed earlier date.
        JSONObject seed = example();
        seed.getJSONObject("entities").put("fatvs_chat_history", JSON.parseArray("[" + history("c1", "报销流程", 5, 60)
                + "," + history("c2", "差旅标准", 5, 3 * 24 * 60) + "," + history("c3", "旧的", 5, 40 * 24 * 60)
                + "," + history("c4", "别人的", 6, 1) + "," + history("c5", "跨天", 6, 1).replace("}]}",
                "},{\"id\":515,\"type\":\"robot\",\"skill\":{\"id\":11},\"chatcreatetime\":\"2026-12-07 09:00:00\",\"content_tag\":\"[]\"}]}")
                .replaceFirst("chatcreatetime\":\"[^\"]+", "chatcreatetime\":\"2026-12-05 10:00:00") + "]"));
        PlatformRunner.seed(seed);
        // Saturday's question comes before Monday's answer.
        assertEquals("[505, 515]", FatvsDialogueHelper.queryChatHistory("c5").stream().map(m -> m.get("id"))
                .collect(Collectors.toList()).toString());

        // Only c1 and c2 qualify for the current user, so a page size of 1 gives exactly one row
        // per page.
        Map<String, Object> first = FatvsDialogueHelper.queryHistory(1, 1, null);
        Map<String, Object> second = FatvsDialogueHelper.queryHistory(2, 1, null);
        Map<String, Object> byName = FatvsDialogueHelper.queryHistory(1, 10, "差旅");

        assertEquals("c1", ((List<Map<String, Object>>) first.get("rows")).get(0).get("number"));
        assertEquals("1小时前", ((List<Map<String, Object>>) first.get("rows")).get(0).get("modifytime"));
        // pageNumber is the next page to fetch: 2 after page 1, and -1 when there is no further
        // page, as for page 3 and for the single name match.
        assertEquals(2, first.get("pageNumber"));
        assertEquals("c2", ((List<Map<String, Object>>) second.get("rows")).get(0).get("number"));
        assertEquals(-1, FatvsDialogueHelper.queryHistory(3, 1, null).get("pageNumber"));
        assertEquals(1, ((List<?>) byName.get("rows")).size());
        assertEquals(-1, byName.get("pageNumber"));
        // Page 0 yields an empty map.
        assertTrue(FatvsDialogueHelper.queryHistory(0, 1, null).isEmpty());

        assertTrue(FatvsDialogueHelper.modifyHistory("c1", "新名字"));
        assertEquals("新名字", MemoryStore.load("fatvs_chat_history", new QFilter("number", "=", "c1").toArray(), null, -1)
                .get(0).getString("name"));
        assertTrue(FatvsDialogueHelper.deleteHistory("c2"));
        // c2 is already deleted, so the second call reports false.
        assertFalse(FatvsDialogueHelper.deleteHistory("c2"));
        int open = OpenDataSets.count();
        // 501 is the entry id that history() gave c1; 999 matches no entry and returns false.
        assertTrue(FatvsDialogueHelper.editContentComment("501", "1"));
        assertFalse(FatvsDialogueHelper.editContentComment("999", "1"));
        assertEquals(open, OpenDataSets.count());
        // Reads the column with plain SQL to confirm the comment reached the content table.
        try (DataSet rows = DB.queryDataSet("test", DBRoute.of("fi"), "select fcomment from t_fatvs_chat_content", null)) {
            assertEquals("1", rows.next().getString("fcomment"));
        }
    }

    @Test
    void computeTimeGivesRelativeLabels() {
        LocalDateTime old = LocalDateTime.now().minusDays(3);
        // Under one minute still reads as one minute, and 121 minutes truncates to two hours.
        // Three days back switches to month and day, and a timestamp with milliseconds is
        // accepted.
        assertEquals("1分钟前", FatvsDialogueHelper.computeTime(ago(0)));
        assertEquals("5分钟前", FatvsDialogueHelper.computeTime(ago(5)));
        assertEquals("2小时前", FatvsDialogueHelper.computeTime(ago(121)));
        assertEquals(old.getMonthValue() + "月" + old.getDayOfMonth() + "日",
                FatvsDialogueHelper.computeTime(old.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"))));
    }
}
