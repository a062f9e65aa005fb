package kd.fi.fatvs.business.core.request;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.common.https.HttpsClientUtil;
import kd.fi.fatvs.common.utils.FATVSEncryptUtil;

public class AvatarToken {
	
	private static final Log logger = LogFactory.getLog(AvatarToken.class);
	
	/**
	 * 获取AccessToken，失败时最多重试5次
	 * @param objects 第一个元素为当前重试次数
	 */
	public String getToken(String url,String appId,String appSecret,Object... objects) throws Exception {
		// Returns "" when every attempt fails. objects[0] must be an Integer attempt count and
		// defaults to 1. Attempts 1 to 5 each retry after one second, so the service is called at
		// most 6 times.
		String token = "";
		ReqToken reqToken = new ReqToken();
		reqToken.model = "remote";
		Base base = new Base();
		base.appid = appId;
		base.version = "v1";
		// This one timestamp goes into both the body and the sign, so they stay consistent. Each
		// retry builds a new one.
		base.timestamp = System.currentTimeMillis() + "";

		reqToken.base = base;
		// req param build end

		String reqJson = JSONObject.toJSONString(reqToken);
		// set headers
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		// The sign is computed over the exact serialized body, so reqToken must not change after it is
		// serialized.
		headers.put("Authorization", getSign(appSecret, base.timestamp, reqJson.getBytes()));
		// do request
		String res = HttpsClientUtil.executePost(url, reqJson, headers);
		ResToken resToken = JSONObject.parseObject(res,ResToken.class);
		logger.info("FATVS-WEBSOCKET获取token返回码："+(resToken != null ? resToken.retcode : null));
		if(resToken != null && "000000".equals(resToken.retcode)) {//成功
			token = resToken.accesstoken;
		}
		if(StringUtils.isEmpty(token)) {//重试
			int attempt = 1;
			if(objects!=null && objects.length>0) {
				attempt = (int)objects[0];
			}
			if(attempt<=5) {
				Thread.sleep(1000);
				token = getToken(url,appId,appSecret,++attempt);
			}
		}
		return token;
	}

	/**
	 * 生成sign http header字段
	 *
	 * @param appSecret
	 *            应用密钥
	 * @param timestamp
	 *            毫秒时间戳
	 * @param reqBytes
	 *            原始请求byte数组
	 * @return sign http header字段
	 */
	private String getSign(String appSecret, String timestamp, byte[] reqBytes){
		// Sign = MD5 of (the MD5 of appSecret+timestamp, followed by the raw request bytes).
		String sk = FATVSEncryptUtil.getMD5Str(appSecret + timestamp);
		byte[] skBytes = sk.getBytes();
		byte[] encodeBytes = new byte[skBytes.length + reqBytes.length];
		System.arraycopy(skBytes, 0, encodeBytes, 0, skBytes.length);
		System.arraycopy(reqBytes, 0, encodeBytes, skBytes.length, reqBytes.length);
		return FATVSEncryptUtil.getMD5Str(new String(encodeBytes, StandardCharsets.UTF_8));
	}

	
}
