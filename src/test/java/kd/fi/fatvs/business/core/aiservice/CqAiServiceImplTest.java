/*
 * Tests the AI service obtained for an interaction scene against a local chat server. It covers
 * opening a session, chatting, fetching the guide, recovering from an expired session id, and what
 * happens without a service or secret. Each test reseeds the context and both scenes, so the tests
 * share only the server URL.
 */
package kd.fi.fatvs.business.core.aiservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.AiChatServer;
import kd.bos.stub.PlatformRunner;

class CqAiServiceImplTest {

    private static String aiUrl;

    @BeforeAll
    static void server() throws Exception {
        // Port 0 lets the server pick a free port, and the returned URL is written into each
        // seeded scene.
        aiUrl = AiChatServer.start(0);
    }

    /** Scene IS1 bound to an AI service with the given secret; IS2 has none. */
    private static void seed(String secret) {
        // secret is inserted as raw JSON, so callers pass a quoted string such as "s" or the bare
        // literal null.
        PlatformRunner.seed(JSON.parseObject("{\"context\":{\"userOpenId\":\"u1\",\"globalSessionId\":\"gs1\"},"
                + "\"entities\":{\"fatvs_interactscene\":[{\"id\":1,\"number\":\"IS1\",\"aiservice\":{\"id\":11,"
                + "\"servicectxurl\":\"" + aiUrl + "\",\"appid\":\"bot\",\"secret\":" + secret + "}},"
                + "{\"id\":2,\"number\":\"IS2\"}]}}"));
    }

    @Test
    void newSessionChatsAndGuides() {
        seed("\"s\"");

        AiService ai = FatvsAiServiceFactory.getInstanceFromInteractScene("IS1", null);

        String sessionId = ai.getSessionId();
        assertEquals(sessionId, JSON.parseObject(ai.getInitMsg()).getJSONObject("data").getString("sessionId"));
        JSONObject answer = JSON.parseObject(ai.chat("hello"));
        assertEquals(sessionId, answer.getString("sessionId"));
        assertEquals("re: hello", answer.getJSONObject("message").getString("text"));
        JSONObject guide = JSON.parseObject(ai.chatGuide()).getJSONObject("data");
        assertEquals(sessionId, guide.getString("sessionId"));
        assertEquals("API_CHATBOT", guide.getString("deviceObjectType"));
    }

    @Test
    void anExpiredSessionReconnectsOnceAndChats() {
        seed("\"s\"");

        // A session id the server does not know makes the first chat reconnect under a new id, and
        // the answer then carries that id.
        AiService ai = FatvsAiServiceFactory.getInstanceFromInteractScene("IS1", "gone");
        JSONObject answer = JSON.parseObject(ai.chat("hello"));

        assertEquals("re: hello", answer.getJSONObject("message").getString("text"));
        assertNotEquals("gone", ai.getSessionId());
        assertEquals(ai.getSessionId(), answer.getString("sessionId"));
    }

    @Test
    void aSceneWithoutAiServiceOrSecretOpensNoSession() {
        seed("null");
        assertNull(FatvsAiServiceFactory.getInstanceFromInteractScene("IS2", null));

        AiService ai = FatvsAiServiceFactory.getInstanceFromInteractScene("IS1", null);

        // With a null secret the instance still exists but holds no session, and chat returns code
        // 91 instead of throwing.
        assertNull(ai.getSessionId());
        JSONObject answer = JSON.parseObject(ai.chat("hello"));
        assertEquals("91", answer.getString("code"));
        assertEquals("'appid' and 'secret' cannot be empty", answer.getString("err"));
    }
}
