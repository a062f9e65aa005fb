/*
 * Builds signed JSON requests for a speech and video synthesis service, posts them, and pulls one
 * field out of the response's "data" object. Each public method fills a "base" block (appid, a
 * fresh random sid, a millisecond timestamp) and a "param" block, then computes the sign over the
 * whole request before the sign field is added to base. The two task methods return a taskId, and
 * the two lookup methods turn that taskId into a media URL, one by polling and one by a single
 * call that reports the status. Errors from the HTTP call or from parsing the response are logged
 * and give null instead of an exception.
 */
package kd.fi.fatvs.business.core.request;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.dto.request.IFlyTekRequestDTO;
import kd.fi.fatvs.common.https.HttpsClientUtil;
import kd.fi.fatvs.common.https.IFlyTekSignUtil;

public class IFlyTekRequest {
	
	private static final Log logger = LogFactory.getLog(IFlyTekRequest.class);
	
	/**
	 * 获取音频任务ID
	 */
	public static String requestAudioTaskId(IFlyTekRequestDTO requestDTO){
		JSONObject base = new JSONObject();
		base.put("appid",requestDTO.getAppId());
		base.put("sid", UUID.randomUUID().toString());
		base.put("timestamp", System.currentTimeMillis());
		JSONObject param = new JSONObject();
		param.put("vcn", requestDTO.getVcn());//发音人id
		param.put("styleType", 0);
		param.put("spd", 50);//语速
		param.put("rate", 16);//音频采样率
		param.put("vol", 50);//音量大小
		param.put("text", requestDTO.getText());//要合成的文本字符串
		param.put("format", requestDTO.getFormat());//音频格式
		// callbackUrl is left out when it is null or empty, so the service never gets an empty
		// callback key.
		if(StringUtils.isNotEmpty(requestDTO.getCallbackUrl())){
			param.put("callbackUrl",requestDTO.getCallbackUrl());
		}
		JSONObject req = new JSONObject();
		req.put("base",base);
		req.put("param",param);
		//生成sign
		base.put("sign", IFlyTekSignUtil.buildSign(req,requestDTO.getAppSecret()));
		// This returns data.taskId, but if the response's data.status is 2 it returns the string
		// "2" instead, because requestAndParse switches the key it reads.
		return requestAndParse(requestDTO.getUrl(), req.toJSONString(), Collections.emptyMap(), "taskId", "requestAudioTaskId");
	}
	
	/**
	 * 获取视频任务ID
	 */
	public static String requestVideoTaskId(IFlyTekRequestDTO requestDTO){
		//构造请求参数，获取taskId
		JSONObject base = new JSONObject();
		base.put("appid",requestDTO.getAppId());
		base.put("sid", UUID.randomUUID().toString());
		base.put("timestamp", System.currentTimeMillis());
		base.put("isTest", 0);
		JSONObject param = new JSONObject();
		param.put("vcn",requestDTO.getVcn());
		param.put("anchorId", requestDTO.getAnchorId());
		param.put("spd", 0);//语速
		param.put("vol", 50);//音量大小
		param.put("type", 1);
		param.put("text", requestDTO.getText());//要合成的文本字符串
		param.put("format", requestDTO.getFormat());
		param.put("location", requestDTO.getLocation());
		param.put("mask", requestDTO.getMask());
		param.put("bgUrl", requestDTO.getBgUrl());//背景图片URL地址
		param.put("subtitles", 0);
		param.put("ratio", "1080");//分辨率
		param.put("width", requestDTO.getWidth());
		param.put("height", requestDTO.getHeight());
		param.put("quality", 0);
		// The float is compared exactly, so 1.0f is sent as the integer 1, while 1.5f, or 0.9999f,
		// is sent as a float.
		if(requestDTO.getScale()==1.0f){//舍弃小数点部分
			param.put("scale", 1);
		}else{
			param.put("scale", requestDTO.getScale());
		}
		param.put("verticalType", 1);
		param.put("vertical", requestDTO.getVertical());//视频方向
		if(StringUtils.isNotEmpty(requestDTO.getCallbackUrl())){//回调地址
			param.put("callbackUrl",requestDTO.getCallbackUrl());
		}
		JSONObject req = new JSONObject();
		req.put("base",base);
		req.put("param",param);
		//生成sign
		base.put("sign", IFlyTekSignUtil.buildSign(req,requestDTO.getAppSecret()));
		// As with the audio request, this gives the taskId, "2" when data.status is 2, or null on
		// a failed code or an exception.
		return requestAndParse(requestDTO.getUrl(), req.toJSONString(), Collections.emptyMap(), "taskId", "requestVideoTaskId");
	}
	
	/**
	 * 根据任务ID获取地址
	 */
	public static String getMediaByTaskId(String appId, String appSecret,String taskId,String url){
		// A null or empty taskId returns null without making any request.
		if(StringUtils.isEmpty(taskId)){
			return null;
		}
		JSONObject base = new JSONObject();
		base.put("appid",appId);
		base.put("sid", UUID.randomUUID().toString());
		base.put("timestamp", System.currentTimeMillis());
		JSONObject param = new JSONObject();
		param.put("taskId",taskId);
		JSONObject req = new JSONObject();
		req.put("base",base);
		req.put("param",param);
		//生成sign
		base.put("sign", IFlyTekSignUtil.buildSign(req,appSecret));
		// The result is the URL, "2" while the task is still in status 2, or null on an error.
		String mediaUrl = requestAndParse(url, req.toJSONString(), Collections.emptyMap(), "url", "getMediaByTaskId");
		//状态为2时轮询，最多40次
		if("2".equals(mediaUrl)){
			// At most 40 more calls follow, each after a 300 ms pause, which is about 12 s of
			// sleeping before the code gives up.
			for(int i=0;i<40;i++){
				try {
					Thread.sleep(300);//休眠300毫秒
				} catch (InterruptedException e) {
					// An interrupt keeps its flag and ends the polling; a status still at "2" gives null.
					Thread.currentThread().interrupt();
					break;
				}
				// Each poll resends the same serialized request, so sid, timestamp and sign stay
				// those of the first call.
				mediaUrl = requestAndParse(url, req.toJSONString(), Collections.emptyMap(), "url", "getMediaByTaskId");
				if(!"2".equals(mediaUrl)){
					break;
				}
			}
		}
		// A status still at "2" after polling becomes null, the same value as an error, so callers
		// cannot tell a timeout from a failure.
		return "2".equals(mediaUrl)?null:mediaUrl;
	}

	/**
	 * 根据任务ID获取地址（单次调用）
	 */
	public static String taskGetMediaByTaskId(String appId, String appSecret,String taskId,String url){
		if(StringUtils.isEmpty(taskId)){
			return null;
		}
		JSONObject base = new JSONObject();
		base.put("appid",appId);
		base.put("sid", UUID.randomUUID().toString());
		base.put("timestamp", System.currentTimeMillis());
		JSONObject param = new JSONObject();
		param.put("taskId",taskId);
		JSONObject req = new JSONObject();
		req.put("base",base);
		req.put("param",param);
		//生成sign
		base.put("sign", IFlyTekSignUtil.buildSign(req,appSecret));

		// This makes a single call with no polling; the caller gets the URL only when the status
		// is 1, and otherwise the status as a string.
		return taskRequestAndParse(url, req.toJSONString(), Collections.emptyMap());
	}
	
	/**
	 * Posts the JSON and reads data.<resultKey> only when the response code is "000000"; an empty
	 * body or any other code gives null.
	 */
	private static String requestAndParse(String url,String requestJson,Map<String, String> headerMap,String resultKey,String methodName){
		logger.info("FATVS请求"+methodName+"请求参数："+requestJson
				+"。\n请求url："+url);
		String result = null;
		try {
			String responseContent = HttpsClientUtil.executePost(url, requestJson,headerMap);
			logger.info("FATVS请求"+methodName+"请求原始返回："+responseContent);
			if(StringUtils.isNotEmpty(responseContent)) {
				JSONObject resObj = JSONObject.parseObject(responseContent);
				String resCode = resObj.getString("code");
				if("000000".equals(resCode)){
					//状态为2时返回状态值
					if(resObj.getJSONObject("data").getIntValue("status")==2){
						resultKey = "status";
					}
					result = resObj.getJSONObject("data").getString(resultKey);
				}else{
					logger.info("FATVS请求"+methodName+"返回错误码："+responseContent);
				}
			}
		} catch (Exception e) {
			// A body that is not JSON, or a response with no "data" object, fails inside the try
			// and ends here, so the method returns null.
			logger.error("FATVS请求"+methodName+"异常："+e.getMessage(),e);
		}
		logger.info("FATVS请求"+methodName+"返回结果："+result);
		return result;
	}

	/**
	 * 请求并解析地址，状态不为1时返回状态值
	 */
	private static String taskRequestAndParse(String url,String requestJson,Map<String, String> headerMap){
		logger.info("FATVS请求taskRequestAndParse请求参数："+requestJson
				+"。\n请求url："+url);
		String result = null;
		try {
			String responseContent = HttpsClientUtil.executePost(url, requestJson,headerMap);
			logger.info("FATVS请求taskRequestAndParse请求原始返回："+responseContent);
			if(StringUtils.isNotEmpty(responseContent)) {
				JSONObject resObj = JSONObject.parseObject(responseContent);
				String resCode = resObj.getString("code");
				if("000000".equals(resCode)){
					int status = resObj.getJSONObject("data").getIntValue("status");
					// A missing status reads as 0 and is returned as "0"; this early return also
					// skips the result log line below.
					if(status != 1){
						return String.valueOf(status);
					}
					result = resObj.getJSONObject("data").getString("url");
				}else{
					logger.info("FATVS请求taskRequestAndParse返回错误码："+responseContent);
				}
			}
		} catch (Exception e) {
			logger.error("FATVS请求taskRequestAndParse异常："+e.getMessage(),e);
		}
		logger.info("FATVS请求taskRequestAndParse返回结果："+result);
		return result;
	}
	
}
