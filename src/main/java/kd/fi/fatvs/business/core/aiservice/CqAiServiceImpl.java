/*
 * Client for a chat AI service. The three-argument constructor opens a session through the
 * dispatch call CbpService.newSession, while chat and chatGuide post over HTTP to paths appended
 * directly to contextUrl. The session id, the last connect error, the raw connect reply and a
 * one-time retry budget are instance state shared by these methods. The four-argument constructor
 * only stores its arguments. Failures come back as JSON strings with code "91" rather than
 * exceptions.
 */
package kd.fi.fatvs.business.core.aiservice;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.StringUtils;

/**
 * Description: 创蔷AI接口实现类
 */
public class CqAiServiceImpl implements AiService {

	private static final Log log = LogFactory.getLog(CqAiServiceImpl.class);
	
	//连接超时时间ms
	private static final int CONNECT_TIMEOUT = 5000;
	//请求超时时间ms
	private static final int READ_TIMEOUT = 60000;
	//异常返回结果code
	private static final String ERR_CODE = "91";
	// 创蔷AI请求URL
	private static final String CHATURL = "integration/chat";
	// 创蔷AI主页面请求URL
	private static final String CHATGUIDEURL = "chatbot/getmainpagedata";
	// 消息内容的key
	private static final String KEY_MESSAGE = "message";
	// 话术模板 APPID
	private static final String KEY_APPID = "appid";
	// 会话ID
	private static final String KEY_SESSIONID = "sessionId";
	// 设备对象类型的key
	private static final String KEY_DEVICEOBJECTTYPE = "deviceObjectType";
	// 模板聊天机器人的值
	private static final String VAL_API_CHATBOT = "API_CHATBOT";
	//重试次数
	private int retryCount = 1;
	//连接错误信息
	private String errorMsg;
	//AI请求host
	private String contextUrl;
	// AI请求APPID
	private String appid;
	// AI请求秘钥
	private String secret;
	// 会话ID 
	private String sessionId;
	// 话术欢迎语
	private String initMsg;

	public CqAiServiceImpl(String contextUrl, String appid, String secret) {
		// Connects at once, so sessionId, initMsg or errorMsg are set before first use.
		this(contextUrl, appid, secret, null);
		connect(); // 连接
	}
	
	public CqAiServiceImpl(String contextUrl, String appid, String secret, String sessionId) {
		this.contextUrl = contextUrl;
		this.appid = appid;
		this.secret = secret;
		this.sessionId = sessionId;
	}

	private  void connect() {
		// Without credentials no call is made, and chat later returns this code "91" JSON.
		if (StringUtils.isEmpty(appid) || StringUtils.isEmpty(secret)) {
			errorMsg = formatErrorMsg("'appid' and 'secret' cannot be empty", ERR_CODE);
			return;
		}
		
		Object rst;
		try {
			// 创建新会话
			rst = DispatchServiceHelper.invokeBizService("ai", "cbp", "CbpService"
					, "newSession", new Object[] { RequestContext.get().getUserOpenId(), appid, secret } );
		} catch (Exception e) {
			log.error("Invoke 'CbpService -> newSession' occured exception: {}", e.getMessage(), e);
			errorMsg = formatErrorMsg(e.getMessage(), ERR_CODE);
			return;
		} 
		
		String result = (String) rst;
		JSONObject resultJson = JSONObject.parseObject(result);
		// A code "91" reply keeps the old sessionId and stores the whole reply as errorMsg; any
		// other reply must carry data.sessionId.
		if (ERR_CODE.equals(resultJson.getString("code"))) {
			log.warn("Connect to 'CqAi' occured error: {}", resultJson.getString("err"));
			errorMsg = result;
		} else {
			JSONObject dataObj = resultJson.getJSONObject("data");
			sessionId = dataObj.getString("sessionId");
		}
		// initMsg takes the raw reply on success or error, and each reconnect overwrites it.
		initMsg = result;
	}
	
	@Override
	public String chat(String text) {
		if (StringUtils.isEmpty(sessionId)) {
			return StringUtils.isNotEmpty(errorMsg) ? errorMsg : formatErrorMsg("'sessionId' cannot be empty", ERR_CODE);
		}
		Map<String, Object> reqParam = new HashMap<>(2);
		reqParam.put(KEY_SESSIONID, sessionId);
		reqParam.put(KEY_MESSAGE, text);
		
		String chatResult;
		try {
			// Sends sessionId and message as form parameters, waiting up to 5 s to connect and 60
			// s to read.
			chatResult = HttpClientUtils.post(contextUrl + CHATURL, Collections.emptyMap(), reqParam
					, CONNECT_TIMEOUT, READ_TIMEOUT);
		} catch (IOException e) {
			log.error(String.format("Invoke %s%s occured exception: %s, reqParam: %s", contextUrl, CHATURL, e.getMessage(), reqParam), e);
			return formatErrorMsg(e.getMessage(), ERR_CODE);
		}
		
		JSONObject resultJson = JSONObject.parseObject(chatResult);
		if (ERR_CODE.equals(resultJson.getString("code"))) {
			String errInfo = resultJson.getString("err");
			log.warn("Chat to 'CqAi' occured error: {}", errInfo);
			// Only an error whose text starts with "session" triggers a reconnect. retryCount
			// starts at 1 and is never restored, so an instance reconnects at most once in its
			// lifetime, and the recursive call resends the same text.
			if (errInfo != null && errInfo.startsWith("session") && retryCount > 0) {
				retryCount--;
				// 重新创建sessionId
				connect();
				return chat(text);
			}
		}
		// Other error replies are returned unchanged for the caller to parse.
		return chatResult;
	}

	@Override
	public String chatGuide() {
		Map<String, Object> reqParam = new HashMap<>(3);
		reqParam.put(KEY_APPID, appid);
		reqParam.put(KEY_SESSIONID, sessionId);
		reqParam.put(KEY_DEVICEOBJECTTYPE, VAL_API_CHATBOT);
		
		String guideResult;
		try {
			// Unlike chat, the body is JSON carrying appid, sessionId and deviceObjectType
			// "API_CHATBOT".
			guideResult = HttpClientUtils.postjson(contextUrl + CHATGUIDEURL, Collections.emptyMap(),
					JSONObject.toJSONString(reqParam), CONNECT_TIMEOUT, READ_TIMEOUT);
		} catch (IOException e) {
			log.error(String.format("Invoke %s%s occured exception: %s, reqParam: %s", contextUrl, CHATGUIDEURL,
					e.getMessage(), reqParam), e);
			guideResult = formatErrorMsg(e.getMessage(), ERR_CODE);
		}
		return guideResult;
	}

	@Override
	public String getInitMsg() {
		return initMsg;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}
	
	/**
	 * Same {"err","code"} shape the service returns, so callers parse both alike: ("timeout","91")
	 * gives {"err":"timeout","code":"91"}.
	 */
	private String formatErrorMsg(String errorMsg, String code) {
		// The ordered JSONObject keeps "err" before "code" in the output.
		JSONObject errorJson = new JSONObject(true);
		errorJson.put("err", errorMsg);
		errorJson.put("code", code);
		return errorJson.toJSONString();
	}

}
