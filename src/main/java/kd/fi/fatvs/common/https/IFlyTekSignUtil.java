package kd.fi.fatvs.common.https;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.alibaba.fastjson.JSONObject;

/**
 * 离线数字人服务请求签名
 */
public class IFlyTekSignUtil {

    /**
     * 生成sign：MD5(MD5(appSecret + base.timestamp) + 请求报文)，报文为加入sign前的请求JSON
     *
     * @param req       请求报文（含base、param）
     * @param appSecret 应用密钥
     * @return 小写十六进制sign
     */
    public static String buildSign(JSONObject req, String appSecret) {
        String timestamp = req.getJSONObject("base").getString("timestamp");
        return md5(md5(appSecret + timestamp) + req.toJSONString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
