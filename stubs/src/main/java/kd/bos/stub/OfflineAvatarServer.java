// Stand-in for the offline avatar server: signed audio/video task requests, task state, and the made
// media files (plain text standing in for speech and video), served on loopback.
package kd.bos.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OfflineAvatarServer {

    /** Rendering takes this long per character of text. */
    public static final long MILLIS_PER_CHAR = 5;

    private static final String API = "/avatarserver/api/v1";
    private static final String MEDIA = "/avatarserver/media/";

    private final HttpServer server;
    private final String appId;
    private final String appSecret;
    private final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();

    private OfflineAvatarServer(int port, String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API + "/tts/offline", ex -> handle(ex, "audio"));
        server.createContext(API + "/vir/add", ex -> handle(ex, "video"));
        server.createContext(API + "/vir/get", ex -> handle(ex, null));
        server.createContext(MEDIA, this::media);
        server.start();
    }

    /** Starts the server on {@code port} of the loopback address (0: any free port). */
    public static OfflineAvatarServer start(int port, String appId, String appSecret) throws IOException {
        return new OfflineAvatarServer(port, appId, appSecret);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex, String kind) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject res = new JSONObject();
        try {
            JSONObject req = JSON.parseObject(body);
            JSONObject base = req.getJSONObject("base");
            JSONObject param = req.getJSONObject("param");
            if (!appId.equals(base.getString("appid")) || !sign(body, base).equals(base.getString("sign"))) {
                res.put("code", "10105");
                res.put("message", "appid or sign not valid");
            } else if (kind != null) {
                res = ok(create(kind, param));
            } else {
                JSONObject task = tasks.get(String.valueOf(param.getString("taskId")));
                if (task == null) {
                    res.put("code", "10404");
                    res.put("message", "task not found");
                } else {
                    res = ok(state(task));
                }
            }
        } catch (RuntimeException e) {
            res.put("code", "10400");
            res.put("message", "bad request: " + e.getMessage());
        }
        send(ex, 200, "application/json;charset=UTF-8", res.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The sign over the body as it was before {@code sign} went into {@code base}:
     * MD5(MD5(appSecret + timestamp) + body).
     */
    private String sign(String body, JSONObject base) {
        String unsigned = body.contains(",\"sign\":\"") ? body.replaceFirst(",\"sign\":\"[^\"]*\"", "")
                : body.replaceFirst("\"sign\":\"[^\"]*\",?", "");
        return md5(md5(appSecret + base.getString("timestamp")) + unsigned);
    }

    private JSONObject create(String kind, JSONObject param) {
        JSONObject task = new JSONObject(true);
        String taskId = UUID.randomUUID().toString().replace("-", "");
        String text = param.getString("text");
        task.put("taskId", taskId);
        task.put("kind", kind);
        task.put("format", param.getString("format"));
        task.put("vcn", param.getString("vcn"));
        task.put("text", text);
        task.put("param", param);
        task.put("readyAt", System.currentTimeMillis()
                + MILLIS_PER_CHAR * (text == null ? 0 : text.codePointCount(0, text.length())));
        tasks.put(taskId, task);
        JSONObject data = new JSONObject();
        data.put("taskId", taskId);
        return data;
    }

    /** Status 1 (done, with the file's URL) once rendered, 2 while rendering, 0 when there is no text. */
    private JSONObject state(JSONObject task) {
        JSONObject data = new JSONObject();
        data.put("taskId", task.getString("taskId"));
        String text = task.getString("text");
        if (text == null || text.trim().isEmpty()) {
            data.put("status", 0);
        } else if (System.currentTimeMillis() < task.getLongValue("readyAt")) {
            data.put("status", 2);
        } else {
            data.put("status", 1);
            data.put("url", "http://127.0.0.1:" + getPort() + MEDIA + task.getString("taskId") + '.'
                    + task.getString("format"));
        }
        return data;
    }

    /**
     * A made file: a plain text of what the task asked for. It is kept for the system property
     * {@code avatar.stub.mediaMillis} (default ten minutes) after rendering, then gone.
     */
    private void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(MEDIA.length());
        JSONObject task = tasks.get(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
        long keep = Long.getLong("avatar.stub.mediaMillis", 600000L);
        long now = System.currentTimeMillis();
        if (task == null || now < task.getLongValue("readyAt") || now > task.getLongValue("readyAt") + keep) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String content = "stand-in " + task.getString("kind") + " (" + task.getString("format") + ") vcn="
                + task.getString("vcn") + "\n" + task.getString("text") + "\n";
        send(ex, 200, "application/octet-stream", content.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject res = new JSONObject(true);
        res.put("code", "000000");
        res.put("message", "success");
        res.put("data", data);
        return res;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
