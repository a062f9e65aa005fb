/*
 * Tests the dialogue websocket handler. onMessage takes a conversation id and a JSON request with
 * employee, skill type and messages, gets an answer, and pushes it to the conversation through
 * MsgSendFactory. It saves the question and the answer as chat history, which FatvsDialogueHelper
 * reads back. A reply is a JSON array: a markdown item, then a reference item. A skill without a
 * class path gets a fixed text, a failed prompt call gets an error text, and chunk markers in an
 * answer become numbered superscripts.
 */
package kd.fi.fatvs.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.OpenDataSets;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;
import kd.bos.url.UrlService;
import kd.fi.fatvs.business.dialogue.FatvsDialogueHelper;

class DialogueWSHandlerTest {

    static JSONObject example() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("examples/dialogue.json")), StandardCharsets.UTF_8));
    }

    /**
     * Sends one user message as employee 2001. content is put into the JSON as it stands.
     */
    private static void say(String conversation, String skill, String content) {
        new DialogueWSHandler().onMessage(conversation, "{\"employeeId\":\"2001\",\"skillType\":\"" + skill
                + "\",\"msg\":[{\"content\":\"" + content + "\"}]}");
    }

    /** The agent messages pushed {@code index}-th. */
    private static JSONArray pushed(int index) {
        // Index 0 is the first push, and its "msg" holds the reply array as JSON text.
        return JSON.parseArray(MsgSendFactory.getSent().get(index).get("msg"));
    }

    @Test
    void questionGetsMarkdownAnswerWithReferencesAndBothSidesAreSaved() throws Exception {
        PlatformRunner.seed(example());

        say("conv-1", "AI_CUSTOMER_SERVICE", "差旅标准是多少？");

        assertEquals("conv-1", MsgSendFactory.getSent().get(0).get("to"));
        JSONArray reply = pushed(0);
        assertEquals("markdown", reply.getJSONObject(0).getString("type"));
        assertEquals("差旅标准是多少？\n- Expense policy\n- Travel rules", reply.getJSONObject(0).getString("content"));
        JSONArray refs = reply.getJSONObject(1).getJSONArray("content");
        assertEquals("reference", reply.getJSONObject(1).getString("type"));
        assertEquals("Expense policy", refs.getJSONObject(0).getString("title"));
        // Each reference URL ends with the repo id and the CSRF token of session "gs-1".
        assertTrue(refs.getJSONObject(1).getString("url").endsWith("/gai/repo?id=302&kd_cs_ticket="
                + kd.bos.session.SessionManager.getCSRFTokenValue("gs-1")));
        // The user row comes first, then the robot row. The robot row's msg equals the pushed
        // reply.
        List<Map<String, Object>> history = FatvsDialogueHelper.queryChatHistory("conv-1");
        assertEquals(2, history.size());
        assertEquals("user", history.get(0).get("type"));
        assertEquals("AI_CUSTOMER_SERVICE", history.get(0).get("skillType"));
        assertEquals("差旅标准是多少？", ((JSONArray) history.get(0).get("msg")).getJSONObject(0).get("content"));
        assertEquals("robot", history.get(1).get("type"));
        assertEquals(reply, history.get(1).get("msg"));

        // Sets comment "1" on the robot message by its id.
        assertTrue(FatvsDialogueHelper.editContentComment((String) history.get(1).get("id"), "1"));
        assertEquals("1", FatvsDialogueHelper.queryChatHistory("conv-1").get(1).get("comment"));
    }

    @Test
    void existingConversationGrowsAndSkillWithoutClassPathGetsText() throws Exception {
        PlatformRunner.seed(example());

        say("conv-1", "AI_CUSTOMER_SERVICE", "第一问");
        say("conv-1", "REPORT_TALK", "本月费用");

        // REPORT_TALK has no class path, so the second push is the fixed text.
        assertEquals("该技能暂不支持对话", pushed(1).getJSONObject(0).getString("content"));
        // Both questions share one history header for conv-1, and its name is the first question.
        assertEquals(1, MemoryStore.load("fatvs_chat_history", null, null, -1).size());
        List<Map<String, Object>> history = FatvsDialogueHelper.queryChatHistory("conv-1");
        assertEquals(4, history.size());
        assertEquals("REPORT_TALK", history.get(3).get("skillType"));
        assertEquals("第一问", MemoryStore.load("fatvs_chat_history", null, null, -1).get(0).getString("name"));
    }

    @Test
    void failedPromptCallsGiveTheErrorText() throws Exception {
        JSONObject seed = example();
        // Sets repo info row 1 to status "D", after which the first call fails.
        seed.getJSONObject("entities").getJSONArray("gai_repo_info").getJSONObject(1).put("status", "D");
        PlatformRunner.seed(seed);

        say("conv-1", "AI_CUSTOMER_SERVICE", "差旅标准是多少？");
        // With the allocations 51 and 52 gone and an empty question, the error text gains " input
        // is empty".
        MemoryStore.delete("gptas_klg_allocates", 51L);
        MemoryStore.delete("gptas_klg_allocates", 52L);
        say("conv-2", "AI_CUSTOMER_SERVICE", "");

        assertEquals("GPT提示词调用异常", pushed(0).getJSONObject(0).getString("content"));
        assertEquals("GPT提示词调用异常 input is empty", pushed(1).getJSONObject(0).getString("content"));
    }

    @Test
    void oldStyleAnswerTurnsChunkMarkersIntoNumberedReferences() throws Exception {
        JSONObject seed = example();
        seed.getJSONObject("entities").remove("gptas_klg_allocates");
        seed.getJSONObject("entities").put("gai_text_chunk", JSON.parseArray("[{\"id\":12,\"fileid\":500}]"));
        // Maps text chunk 12 to file 500, and file 500 to docs/a.pdf through a row inserted into
        // the aidb database.
        seed.put("sql", JSON.parseObject("{\"aidb\":\"insert into t_gai_repo_doc_manage values (1, 500, 'docs/a.pdf', 'a.pdf')\"}"));
        PlatformRunner.seed(seed);
        // Counts open data sets so the test can check that the handler closes the ones it opens.
        int open = OpenDataSets.count();

        // Marks chunks 12 and 34. Only chunk 12 has a row, so it becomes [1], and a single
        // reference results.
        say("conv-1", "AI_CUSTOMER_SERVICE", "见#####12,34#####");

        assertEquals(open, OpenDataSets.count());
        JSONArray reply = pushed(0);
        assertEquals("见<sup>[1]</sup>,", reply.getJSONObject(0).getString("content"));
        JSONArray refs = reply.getJSONObject(1).getJSONArray("content");
        assertEquals(1, refs.size());
        assertEquals("a.pdf", refs.getJSONObject(0).getString("title"));
        // The reference URL is the attachment preview of the file path followed by a ticket.
        assertTrue(refs.getJSONObject(0).getString("url").startsWith(UrlService.getAttachmentPreviewUrl("docs/a.pdf") + "&kd_cs_ticket="));
    }
}
