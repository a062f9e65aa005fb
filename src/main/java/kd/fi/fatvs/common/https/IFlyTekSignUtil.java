package kd.fi.fatvs.common.https;

import com.alibaba.fastjson.JSONObject;

import kd.fi.fatvs.common.utils.FATVSEncryptUtil;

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
        return FATVSEncryptUtil.getMD5Str(FATVSEncryptUtil.getMD5Str(appSecret + timestamp) + req.toJSONString());
    }
}
