// Stand-in for the platform's HttpClientUtils: real HTTP posts (form or JSON body), returning the body as text.
package kd.bos.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.stub.StubIO;

public class HttpClientUtils {

    /** Posts {@code params} as a form. */
    public static String post(String url, Map<String, String> header, Map<String, Object> params,
            int connectionTimeout, int readTimeout) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return send(url, header, "application/x-www-form-urlencoded;charset=UTF-8", form.toString(),
                connectionTimeout, readTimeout);
    }

    /** Posts {@code json} as the body. */
    public static String postjson(String url, Map<String, String> header, String json, int connectionTimeout,
            int readTimeout) throws IOException {
        return send(url, header, "application/json;charset=UTF-8", json, connectionTimeout, readTimeout);
    }

    private static String send(String url, Map<String, String> header, String contentType, String body,
            int connectionTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            header.forEach(conn::setRequestProperty);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(StubIO.readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
