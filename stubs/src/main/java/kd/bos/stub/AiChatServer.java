// Stand-in for the AI chat service (HTTP on loopback) and its session service: opens chat sessions, answers
// integration/chat and chatbot/getmainpagedata from the message and session it gets.
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AiChatServer {

    /** Open sessions: session id to app id. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();

    private static HttpServer server;

    /** Starts the server once on {@code port} (0: a free one); returns its context URL, ending with '/'. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/integration/chat", ex -> handle(ex, body -> chat(form(body))));
            server.createContext("/chatbot/getmainpagedata", ex -> handle(ex, body -> guide(JSONObject.parseObject(body))));
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The session service: opens a session of {@code appid} for the user. */
    public static String newSession(String userOpenId, String appid, String secret) {
        JSONObject result = new JSONObject(true);
        if (appid == null || secret == null) {
            return result.fluentPut("code", "91").fluentPut("err", "appid and secret are required").toJSONString();
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, appid);
        return result.fluentPut("code", "0").fluentPut("msg", "welcome " + userOpenId + " to " + appid)
                .fluentPut("data", new JSONObject(true).fluentPut("sessionId", sessionId)).toJSONString();
    }

    private static JSONObject chat(Map<String, String> params) {
        String sessionId = params.get("sessionId");
        if (!sessions.containsKey(sessionId)) {
            return expired(sessionId);
        }
        JSONObject message = new JSONObject(true).fluentPut("type", "TEXT").fluentPut("text", "re: " + params.get("message"));
        return new JSONObject(true).fluentPut("code", "0").fluentPut("sessionId", sessionId).fluentPut("message", message);
    }

    private static JSONObject guide(JSONObject request) {
        String sessionId = request.getString("sessionId");
        if (!sessions.containsKey(sessionId)) {
            return expired(sessionId);
        }
        JSONObject data = new JSONObject(true).fluentPut("appid", sessions.get(sessionId))
                .fluentPut("sessionId", sessionId).fluentPut("deviceObjectType", request.getString("deviceObjectType"))
                .fluentPut("guide", "ask " + request.getString("appid"));
        return new JSONObject(true).fluentPut("code", "0").fluentPut("data", data);
    }

    private static JSONObject expired(String sessionId) {
        return new JSONObject(true).fluentPut("code", "91").fluentPut("err", "session " + sessionId + " expired");
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private interface Handler {
        JSONObject apply(String body) throws IOException;
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = StubIO.readAll(in);
        }
        byte[] answer = handler.apply(new String(body, StandardCharsets.UTF_8)).toJSONString()
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
