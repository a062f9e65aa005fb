// Stand-in for the offline avatar server: signed audio/video task requests, task state, the made
// media files (plain text standing in for speech and video), access tokens and the live link, on loopback.
package kd.bos.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every connection arrives on one loopback port, where a router thread reads the request head and
 * then relays raw bytes both ways to either an internal HTTP server or an internal WebSocket link
 * server, each bound to a free loopback port. The HTTP side checks the appid and a double MD5
 * signature, then creates tasks whose ready time is 5 ms per code point of text; status and file
 * requests compare the current time with that ready time. Tokens issued by the token endpoint are
 * shared state, checked by the link handshake and by type 0 messages. A type 0 message sets the
 * connection's cid attachment, so it must come before any type 3 text on that connection. The
 * constructor waits up to ten seconds for the link to start before binding the front port.
 */
public class OfflineAvatarServer {

    /** Rendering takes this long per character of text. */
    public static final long MILLIS_PER_CHAR = 5;

    private static final String API = "/avatarserver/api/v1";
    private static final String MEDIA = "/avatarserver/media/";
    private static final String TOKEN = "/aiauth/v1/token";
    private static final String LINK = "/avatar-ws/v1/link";

    private final HttpServer server;
    private final String appId;
    private final String appSecret;
    private final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> spoken = Collections.synchronizedList(new ArrayList<>());
    private final LinkServer link = new LinkServer();
    private final ServerSocket front;

    private OfflineAvatarServer(int port, String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(API + "/tts/offline", ex -> handle(ex, "audio"));
        server.createContext(API + "/vir/add", ex -> handle(ex, "video"));
        server.createContext(API + "/vir/get", ex -> handle(ex, null));
        server.createContext(MEDIA, this::media);
        server.createContext(TOKEN, this::token);
        server.start();
        link.setReuseAddr(true);
        link.start();
        try {
            link.started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon(this::accept);
    }

    /** Starts the server on {@code port} of the loopback address (0: any free port). */
    public static OfflineAvatarServer start(int port, String appId, String appSecret) throws IOException {
        return new OfflineAvatarServer(port, appId, appSecret);
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        try {
            front.close();
            link.stop(1000);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts the live link was given to speak, in order. */
    public List<String> getSpoken() {
        return new ArrayList<>(spoken);
    }

    private void handle(HttpExchange ex, String kind) throws IOException {
        String body = new String(StubIO.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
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

    /**
     * An access token for an app whose Authorization is MD5(MD5(appSecret + timestamp) + body);
     * retcode 10105 otherwise.
     */
    private void token(HttpExchange ex) throws IOException {
        String body = new String(StubIO.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject res = new JSONObject(true);
        JSONObject base = JSON.isValidObject(body) ? JSON.parseObject(body).getJSONObject("base") : null;
        if (base != null && appId.equals(base.getString("appid")) && md5(md5(appSecret + base.getString("timestamp"))
                + body).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            res.put("retcode", "000000");
            res.put("accesstoken", token);
            res.put("expiresin", 7200);
        } else {
            res.put("retcode", "10105");
            res.put("desc", "appid or authorization not valid");
        }
        send(ex, 200, "application/json;charset=UTF-8", res.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** One port for all: WebSocket upgrades go to the live link, other requests to the HTTP server. */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                daemon(() -> route(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b; !head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (b = in.read()) != -1;) {
                head.write(b);
            }
            boolean upgrade = head.toString("ISO-8859-1").toLowerCase().contains("upgrade: websocket");
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(),
                    upgrade ? link.getPort() : server.getAddress().getPort())) {
                backend.getOutputStream().write(head.toByteArray());
                daemon(() -> pump(in, backend));
                pump(backend.getInputStream(), c);
            }
        } catch (IOException e) {
            // the connection ended
        }
    }

    private static void pump(InputStream in, Socket to) {
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                to.getOutputStream().write(buf, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "offline-avatar");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The live link: opened with a Base64 {@code signa} naming a token this server gave and its appid;
     * a new task (type 0) is answered with its stream address, text to speak (type 3, Base64) is kept.
     */
    private class LinkServer extends WebSocketServer {

        private final CountDownLatch started = new CountDownLatch(1);

        LinkServer() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
            URI uri = URI.create(request.getResourceDescriptor());
            Map<String, String> signa = new HashMap<>();
            String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            if (LINK.equals(uri.getPath()) && query.startsWith("signa=")) {
                for (String pair : new String(Base64.getDecoder().decode(query.substring(6)), StandardCharsets.UTF_8)
                        .split("&")) {
                    String[] kv = pair.split("=", 2);
                    signa.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            if (!tokens.contains(String.valueOf(signa.get("token"))) || !appId.equals(signa.get("appid"))) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "401 Unauthorized: token not valid");
            }
            return builder;
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JSONObject req = JSON.parseObject(message);
            String type = req.getString("type");
            JSONObject res = new JSONObject(true);
            res.put("type", type);
            res.put("cid", req.getString("cid"));
            if ("0".equals(type) && tokens.contains(String.valueOf(req.getString("token")))) {
                conn.setAttachment(req.getString("cid"));
                JSONObject data = new JSONObject(true);
                data.put("streamUrl", "rtmp://127.0.0.1/live/" + req.getString("anchorId") + "?cid=" + req.getString("cid")
                        + "&size=" + req.getString("width") + "x" + req.getString("height"));
                res.put("code", "000000");
                res.put("sid", req.getString("sid"));
                res.put("data", data);
            } else if ("3".equals(type) && conn.getAttachment() != null && conn.getAttachment().equals(req.getString("cid"))) {
                String text = new String(Base64.getDecoder().decode(req.getString("data")), StandardCharsets.UTF_8);
                spoken.add(text);
                res.put("code", "000000");
                res.put("data", text);
            } else {
                res.put("code", "10400");
                res.put("message", "0".equals(type) ? "token not valid" : "no task of this cid, or unknown type");
            }
            conn.send(res.toJSONString());
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
