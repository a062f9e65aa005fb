/*
 * Sends JSON POST requests through java.net.HttpURLConnection and returns the response body
 * decoded as UTF-8.
 */
package kd.fi.fatvs.common.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP(S) 请求工具
 */
public class HttpsClientUtil {

    /**
     * Both the connect and the read timeout are 30000 ms, that is, 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    /**
     * 以 JSON 报文发送 POST 请求，返回响应内容；不修改传入的请求头
     */
    public static String executePost(String url, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (headers != null) {
                // Caller headers are applied after Content-Type, so a Content-Type entry in
                // headers overrides the default.
                headers.forEach(conn::setRequestProperty);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // A status below 400 reads the normal stream. A status of 400 or above reads the error
            // stream, so error bodies come back as text instead of as an exception.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            // getErrorStream can return null when the server sent no body, and in that case the
            // method returns null.
            if (in == null) {
                return null;
            }
            try (InputStream is = in) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    buf.write(bytes, 0, len);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // The connection is disconnected even when writing or reading throws.
            conn.disconnect();
        }
    }
}
