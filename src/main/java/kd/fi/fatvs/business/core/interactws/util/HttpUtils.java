/*
 * Builds an authenticated URL for the speech service. It signs the host, the date and the request
 * line with HMAC-SHA256 using apiSecret, and appends the authorization, date and host as query
 * parameters.
 */
package kd.fi.fatvs.business.core.interactws.util;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HttpUtils
 *语音服务的请求工具
 */
public class HttpUtils {

    /**
     * 生成带鉴权参数的请求地址：以apiSecret对 host、date 和请求行做 HMAC-SHA256 签名，
     * 签名与apiKey组成authorization，连同date、host拼在地址后
     */
    public static String assembleRequestUrl(String requestUrl, String apiKey, String apiSecret) throws Exception {
        // A ws or wss scheme becomes http or https only so that java.net.URL can parse the host
        // and path; the unchanged requestUrl is what gets returned.
        URL url = new URL(requestUrl.replaceFirst("^ws", "http"));
        // The date uses US locale in GMT. The same string is both signed and sent, so both must
        // come from this one value.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String host = url.getHost();
        String signatureOrigin = "host: " + host + "\ndate: " + date + "\nGET " + url.getPath() + " HTTP/1.1";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(signatureOrigin.getBytes(StandardCharsets.UTF_8)));
        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                apiKey, "hmac-sha256", "host date request-line", signature);
        // The authorization is Base64 encoded and then URL encoded. requestUrl must not already
        // contain a query, since ? is appended directly.
        return requestUrl + "?authorization="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(authorization.getBytes(StandardCharsets.UTF_8)), "UTF-8")
                + "&date=" + URLEncoder.encode(date, "UTF-8") + "&host=" + URLEncoder.encode(host, "UTF-8");
    }
}
