package kd.fi.fatvs.business.core.interactws.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.msgjet.MsgSendFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.stub.AiChatServer;
import kd.bos.stub.AvatarServer;
import kd.bos.stub.PlatformRunner;
import kd.fi.fatvs.business.core.helper.FATVSIFlyTekHelper;
import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.message.WsRequestMessage;
import kd.fi.fatvs.common.cache.FatvsDistributeCache;

class WsServiceImplTest {

    private static final String START = "{\"type\":\"0\"}";

    private static String aiUrl;

    @BeforeAll
    static void servers() throws Exception {
        AvatarServer.start(0);
        aiUrl = AiChatServer.start(0);
    }

    private static void seed(String cache) {
        PlatformRunner.seed(JSON.parseObject("{\"context\":{\"userOpenId\":\"u1\",\"globalSessionId\":\"gs1\"},"
                + "\"cache\":{" + cache + "},\"entities\":{\"fatvs_interactscene\":[{\"id\":1,\"number\":\"IS1\","
                + "\"aiservice\":{\"id\":11,\"servicectxurl\":\"" + aiUrl + "\",\"appid\":\"bot\",\"secret\":\"s\"}}]}}"));
    }

    private static WsServiceImpl init(String sessionId) {
        Map<String, String> initMap = new HashMap<>();
        initMap.put("anchorId", "a7");
        initMap.put("token", "t1");
        initMap.put("appid", "app1");
        initMap.put("interactNum", "IS1");
        WsServiceImpl service = new WsServiceImpl();
        service.Init(sessionId, "it1", initMap);
        return service;
    }

    /** Hands the messages to the service on session it1 and returns the first {@code expected} pushes. */
    private static List<JSONObject> send(WsServiceImpl service, int expected, String... messages) throws Exception {
        WebSocketSession session = new WebSocketSession("c1", "it1");
        for (String message : messages) {
            service.HandleTextMessage(session, JSON.parseObject(message, WsRequestMessage.class), "as1");
        }
        List<JSONObject> pushed = new ArrayList<>();
        for (Map<String, String> sent : MsgSendFactory.await(expected, 5000)) {
            assertEquals("it1", sent.get("to"));
            pushed.add(JSON.parseObject(sent.get("msg")));
        }
        return pushed;
    }

    private static List<String> types(List<JSONObject> pushed) {
        return pushed.stream().map(m -> m.getString("type")).collect(Collectors.toList());
    }

    private static JSONObject ofType(List<JSONObject> pushed, String type) {
        return pushed.stream().filter(m -> type.equals(m.getString("type"))).findFirst().orElse(null);
    }

    private static String aiSessionOf(JSONObject nlpPush) {
        return JSON.parseObject(nlpPush.getString("data")).getString("sessionId");
    }

    @Test
    void initOpensAnAiSessionAndReusesItFromTheCache() throws Exception {
        seed("");
        init("c1");
        String cached = FatvsDistributeCache.get("interactws_aisessionid_c1_it1");
        assertNotNull(cached);
        assertEquals("IS1", FatvsDistributeCache.get("fatvs_interactscene_gs1"));

        List<JSONObject> pushed = send(init("c1"), 3, START, "{\"type\":\"2\",\"data\":\"hi\"}");

        assertEquals(cached, aiSessionOf(ofType(pushed, "5")));
        assertEquals(cached, FatvsDistributeCache.get("interactws_aisessionid_c1_it1"));
    }

    @Test
    void startPushesTheAvatarStreamToTheClient() throws Exception {
        seed("");

        JSONObject reply = send(init("c2"), 1, START).get(0);

        assertEquals("0", reply.getString("type"));
        assertEquals("000000", reply.getString("code"));
        assertEquals("it1", reply.getString("sid"));
        assertEquals("rtmp://127.0.0.1/live/a7?sid=it1&size=1080x1920", reply.getString("data"));
    }

    @Test
    void textGoesToTheAiAndItsAnswerIsSpoken() throws Exception {
        seed("");

        List<JSONObject> pushed = send(init("c3"), 3, START, "{\"type\":\"2\",\"data\":\"how much?\"}");

        JSONObject nlp = ofType(pushed, "5");
        assertEquals("as1", nlp.getString("asid"));
        assertEquals("re: how much?", JSON.parseObject(nlp.getString("data")).getJSONObject("message").getString("text"));
        assertEquals("re: how much?", ofType(pushed, "3").getString("data"));
    }

    @Test
    void anAiErrorWithoutMessageReachesTheClientAndIsNotSpoken() throws Exception {
        PlatformRunner.seed(JSON.parseObject("{\"context\":{\"userOpenId\":\"u1\",\"globalSessionId\":\"gs1\"},"
                + "\"entities\":{\"fatvs_interactscene\":[{\"id\":1,\"number\":\"IS1\","
                + "\"aiservice\":{\"id\":11,\"servicectxurl\":\"" + aiUrl + "\",\"appid\":\"bot\",\"secret\":\"\"}}]}}"));

        List<JSONObject> pushed = send(init("c10"), 3, START, "{\"type\":\"2\",\"data\":\"hi\"}", "{\"type\":\"99\"}");

        assertEquals("91", JSON.parseObject(ofType(pushed, "5").getString("data")).getString("code"));
        assertTrue(types(pushed).containsAll(Arrays.asList("0", "-4")));
    }

    @Test
    void broadcastsActionAndHeartbeatReachTheAvatar() throws Exception {
        seed("");

        List<JSONObject> pushed = send(init("c4"), 7, START, "{\"type\":\"3\",\"data\":\"SGk=\"}",
                "{\"type\":\"4\",\"frameStatus\":0,\"data\":\"AAEC\"}", "{\"type\":\"4\",\"frameStatus\":1,\"data\":\"AwQ=\"}",
                "{\"type\":\"6\",\"data\":\"d2F2ZQ==\"}", "{\"type\":\"99\"}");

        assertEquals(7, pushed.size());
        assertEquals(Arrays.asList("0", "3", "-1", "4", "4", "6", "-4"), types(pushed));
        assertEquals("Hi", pushed.get(1).getString("data"));
        assertEquals("\u0000\u0001\u0002", pushed.get(3).getString("data"));
        assertEquals("wave", pushed.get(5).getString("data"));
    }

    @Test
    void noTypeIsBroadcastAsItIsAndAnUnknownTypeIsDropped() throws Exception {
        seed("");

        List<JSONObject> pushed = send(init("c5"), 3, START, "{\"data\":\"SGk=\"}", "{\"type\":\"7\",\"data\":\"SGk=\"}",
                "{\"type\":\"99\"}");

        assertEquals(Arrays.asList("0", "", "-4"), types(pushed));
        assertEquals("Hi", pushed.get(1).getString("data"));
    }

    @Test
    void anExpiredAiSessionIsReopenedOnChat() throws Exception {
        seed("\"interactws_aisessionid_c6_it1\":\"gone\"");

        JSONObject nlp = ofType(send(init("c6"), 3, START, "{\"type\":\"2\",\"data\":\"hi\"}"), "5");

        assertNotEquals("gone", aiSessionOf(nlp));
        assertTrue(nlp.getString("data").contains("re: hi"));
        assertEquals("gone", FatvsDistributeCache.get("interactws_aisessionid_c6_it1"));
    }

    private static final String XFYUN = "\"xfyun_url\":\"127.0.0.1:0\",\"xfyun_appid\":\"xf1\","
            + "\"xfyun_apikey\":\"k1\",\"xfyun_appsecret\":\"s1\"";

    /** Seeds the scene with the speech settings (the runner starts the speech stand-in) and returns them. */
    private static Map<String, Object> seedVoice(String xfyun) {
        PlatformRunner.seed(JSON.parseObject("{\"context\":{\"userOpenId\":\"u1\",\"globalSessionId\":\"gs1\"},"
                + "\"appParams\":{" + xfyun + "},\"entities\":{\"fatvs_interactscene\":[{\"id\":1,\"number\":\"IS1\","
                + "\"aiservice\":{\"id\":11,\"servicectxurl\":\"" + aiUrl + "\",\"appid\":\"bot\",\"secret\":\"s\"}}]}}"));
        return FATVSIFlyTekHelper.getIFlyTekParam();
    }

    private static String audio(int frame, String words) {
        return "{\"type\":\"1\",\"frameStatus\":" + frame + ",\"data\":\""
                + Base64.getEncoder().encodeToString(words.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    @Test
    void voiceIsRecognisedAnsweredByTheAiAndSpoken() throws Exception {
        seedVoice(XFYUN);

        List<JSONObject> pushed = send(init("c7"), 8, START, audio(0, "预算"), audio(1, "多少"), audio(2, ""));

        List<JSONObject> asr = pushed.stream().filter(m -> "4".equals(m.getString("type"))).collect(Collectors.toList());
        assertEquals(4, asr.size());
        assertEquals("预算多少", JSON.parseObject(asr.get(3).getString("data")).getString("text"));
        assertEquals("re: 预算多少", ofType(pushed, "3").getString("data"));
        assertTrue(types(pushed).containsAll(Arrays.asList("0", "-1")));
    }

    @Test
    void anErrorReplyOfTheSpeechServerOrPartSettingsReachTheClientAsErrors() throws Exception {
        Map<String, Object> params = seedVoice(XFYUN);
        params.put("xfyun_appid", "other");
        SystemParamServiceHelper.setAppParameters(params);

        List<JSONObject> pushed = send(init("c8"), 4, START, audio(0, "预算"), audio(2, ""));

        JSONObject error = ofType(pushed, "99");
        assertEquals("010001", error.getString("code"));
        assertEquals(10105, JSON.parseObject(error.getString("data")).getIntValue("code"));
        assertEquals(null, ofType(pushed, "5"));

        seedVoice("\"xfyun_url\":\"127.0.0.1:0\",\"xfyun_appid\":\"xf1\"");
        error = ofType(send(init("c9"), 3, START, audio(2, "预算")), "99");
        assertEquals("020001", error.getString("code"));
        assertEquals(-1, JSON.parseObject(error.getString("data")).getIntValue("code"));
    }
}
