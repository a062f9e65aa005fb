/*
 * Drives one WebSocket interaction that links speech recognition, an AI chat service and a
 * digital-human avatar. Init must run first: it builds the session, creates the avatar,
 * recognition and AI services keyed by identifyType, and keeps the AI session id in a distributed
 * cache. HandleTextMessage then dispatches each request by its numeric type. It feeds audio frames
 * to recognition, sends recognised or typed text to the AI, and forwards TEXT replies, broadcasts,
 * actions and heartbeats to the avatar. sessionSendMessage serialises status and result messages
 * back to the client.
 */
package kd.fi.fatvs.business.core.interactws.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.aiservice.AiService;
import kd.fi.fatvs.business.core.aiservice.FatvsAiServiceFactory;
import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.constant.CommonConstant;
import kd.fi.fatvs.business.core.interactws.constant.WsResponseTypeEnum;
import kd.fi.fatvs.business.core.interactws.message.BaseAvatarMessage;
import kd.fi.fatvs.business.core.interactws.message.IatMessage;
import kd.fi.fatvs.business.core.interactws.message.WsRequestMessage;
import kd.fi.fatvs.business.core.interactws.message.WsResponseMessage;
import kd.fi.fatvs.business.core.interactws.service.WsService;
import kd.fi.fatvs.business.core.interactws.service.asr.iat.IatService;
import kd.fi.fatvs.business.core.interactws.service.asr.iat.IatWsServiceImpl;
import kd.fi.fatvs.business.core.interactws.service.avatar.AvatarService;
import kd.fi.fatvs.business.core.interactws.service.avatar.impl.AvatarServiceImpl;
import kd.fi.fatvs.common.cache.FatvsDistributeCache;

public class WsServiceImpl implements WsService {

	// 国际化 prefix: WsServiceImpl

	private static final Log log = LogFactory.getLog(WsServiceImpl.class);

	/**
	 * The prefix is joined with the session id and identifyType; for example, "s1" and "u2" give
	 * "interactws_aisessionid_s1_u2", so each caller in a session has its own cached AI session
	 * id.
	 */
	public static final String KEY_AISESSIONID_PREFIX = "interactws_aisessionid_";

	// 数字人 service
	private Map<String, AvatarService> avatarServiceMap = new HashMap<>(8);

	// 语音识别 service
	private Map<String, IatService> iatServiceMap = new HashMap<>(8);

	// ai service
	private Map<String, AiService> aiServiceMap = new HashMap<>(8);

	private WebSocketSession wsSession;

	/**
	 * These are copied from initMap by Init and applied later: anchorId and token go onto the init
	 * request, and appid and version go onto every avatar envelope.
	 */
	private String anchorId;

	private String token;

	private String appid;

	private String version;

	private BaseAvatarMessage baseAvatarMessage;

	/**
	 * 初始化会话和数字人服务
	 */
	@Override
	public boolean Init(String sessionId, String identifyType, Map<String, String> initMap) {
		// identifyType keys all three service maps and also serves as the sid; calling Init again
		// with the same identifyType replaces that caller's services.
		log.info("sid:{}, ws service init start ---", identifyType);
		wsSession = new WebSocketSession(sessionId, identifyType);
		wsSession.getAttributes().put("anchorId", initMap.get("anchorId"));
		wsSession.getAttributes().put("token", initMap.get("token"));
		wsSession.getAttributes().put("appid", initMap.get("appid"));
		avatarServiceMap.put(identifyType, new AvatarServiceImpl());
		iatServiceMap.put(identifyType, new IatWsServiceImpl());

		// A cached id is handed to the factory so a reconnect can continue the earlier AI
		// conversation. On first use nothing is cached, so the new service's own id is stored
		// instead.
		String aiSessionId = FatvsDistributeCache.get(KEY_AISESSIONID_PREFIX + sessionId + '_' + identifyType);
		AiService aiService = FatvsAiServiceFactory
				.getInstanceFromInteractScene(initMap.get("interactNum"), aiSessionId);
		log.info("sid:{}, get AiService. initMsg = {}", identifyType, aiService.getInitMsg());
		if (StringUtils.isEmpty(aiSessionId)) {
			aiSessionId = aiService.getSessionId();
			FatvsDistributeCache.put(KEY_AISESSIONID_PREFIX + sessionId + '_' + identifyType, aiSessionId);
		}
		wsSession.getAttributes().put("aiSessionId", aiSessionId);
		aiServiceMap.put(identifyType, aiService);
		// wsService接收内容初始化
		this.anchorId = initMap.get("anchorId");
		this.token = initMap.get("token");
		this.appid = initMap.get("appid");
		// Without a version entry, the envelope version falls back to "v1".
		if (initMap.containsKey("version")) {
			this.version = initMap.get("version");
		} else {
			this.version = "v1";
		}
		return true;
	}

	@Override
	public void sessionSendMessage(WebSocketSession session,String sid, String code, String msg, Integer type, String data, String asid) {
		log.info("sid:{} ---- send message ----", session.getIdentifyType());

		// Code, message, type, data, sid and asid are wrapped in one response object and sent as
		// fastjson text; type becomes its decimal string, so 2 becomes "2" and null becomes
		// "null".
		WsResponseMessage wsResponseMessage = new WsResponseMessage();
		wsResponseMessage.setCode(code);
		wsResponseMessage.setMsg(msg);
		wsResponseMessage.setType(String.valueOf(type));
		wsResponseMessage.setData(data);
		wsResponseMessage.setSid(sid);
		wsResponseMessage.setAsid(asid);
		session.sendMessage(JSON.toJSONString(wsResponseMessage));
	}

	/**
	 * 处理接受后的消息
	 *
	 * @param session
	 * @param wsRequestMessage
	 */
	@Override
	public void HandleTextMessage(WebSocketSession session, WsRequestMessage wsRequestMessage, String asid) {
		// A null request is only logged, and nothing is sent back to the client.
		if (wsRequestMessage != null) {
			String identifyType = session.getIdentifyType();
			String sid = identifyType;
			wsRequestMessage.setSid(sid);
			// A fresh envelope with the current millisecond timestamp is built for every message;
			// cid and appType are copied only when the request carries them.
			BaseAvatarMessage baseAvatarMessage = new BaseAvatarMessage();
			baseAvatarMessage.setAppid(appid);
			baseAvatarMessage.setVersion(version);
			baseAvatarMessage.setTimestamp(System.currentTimeMillis() + "");
			if (wsRequestMessage.getCid() != null) {
				baseAvatarMessage.setCid(wsRequestMessage.getCid());
			}
			if (wsRequestMessage.getAppType() != null) {
				baseAvatarMessage.setAppType(wsRequestMessage.getAppType());
			}
			this.baseAvatarMessage = baseAvatarMessage;
			Integer type;
			// A missing type maps to -1 and is handled like a text broadcast; a non-numeric type
			// makes Integer.valueOf throw NumberFormatException before any dispatch.
			if (wsRequestMessage.getType() != null) {
				type = Integer.valueOf(wsRequestMessage.getType());
			} else {
				type = -1;
			}
			switch (type) {
				case CommonConstant.WS_REQUEST_INIT:
					// 初始化数字人服务
					wsRequestMessage.setToken(token);
					wsRequestMessage.setAnchorId(anchorId);
					avatarServiceMap.get(identifyType).Init(session);

					// 发送播报文本
					log.info("sid:{}  ---- type:{} ---- baseAvatarMessage:{} ---- wsRequestMessage:{}", identifyType, 0, JSON.toJSONString(baseAvatarMessage), JSON.toJSONString(wsRequestMessage));
					avatarServiceMap.get(identifyType).sendText(wsRequestMessage, baseAvatarMessage, CommonConstant.WS_REQUEST_INIT);
					session.getAttributes().put("avatar-init", "Init");
					break;
				case CommonConstant.WS_REQUEST_AUDIOINTERACT:
					// 语音识别

					log.info("sid:{}  ---- type:{} ---- frameStatus:{}, IatWsServiceImpl:{}", identifyType, 1, wsRequestMessage.getFrameStatus(), iatServiceMap.get(identifyType));
					// frameStatus must be non-null here, because equals is called on it directly.
					// A begin frame first sends an empty type -1 request to interrupt the avatar's
					// current broadcast. It then initialises recognition with the shared AI and
					// avatar services, and finally sends the first audio chunk.
					if (wsRequestMessage.getFrameStatus().equals(CommonConstant.AUDIO_FRAME_BEGIN)) {
						// 播报打断机制，新的播报请求会打断上个交互
						WsRequestMessage interrupt = new WsRequestMessage();
						interrupt.setType("-1");
						interrupt.setData("");
						avatarServiceMap.get(identifyType).sendText(interrupt, baseAvatarMessage, 1);

						iatServiceMap.get(identifyType).init(session, sid, asid, aiServiceMap.get(identifyType),
								avatarServiceMap.get(identifyType), wsRequestMessage, baseAvatarMessage);
						session.getAttributes().put("iatInit", "Init");
						iatServiceMap.get(identifyType).iatSendData(wsRequestMessage.getData(), sid, CommonConstant.AUDIO_FRAME_BEGIN);

					} else if (wsRequestMessage.getFrameStatus().equals(CommonConstant.AUDIO_FRAME_CONTIUNE)) {
						iatServiceMap.get(identifyType).iatSendData(wsRequestMessage.getData(), sid, CommonConstant.AUDIO_FRAME_CONTIUNE);

					} else if (wsRequestMessage.getFrameStatus().equals(CommonConstant.AUDIO_FRAME_END)) {
						log.info("sid:{} ------------iat end frame--------------- :{}",
								session.getIdentifyType(),
								session.getAttributes()
										.containsKey("iatInit"));
						// An utterance that arrives as a single end frame never set the flag, so
						// recognition is initialised here. The flag is removed so that the next
						// utterance initialises again.
						if (!session.getAttributes().containsKey("iatInit")) {
							iatServiceMap.get(identifyType).init(session, sid, asid,
									aiServiceMap.get(identifyType),
									avatarServiceMap.get(identifyType), wsRequestMessage,
									baseAvatarMessage); // 防止只有一帧的场景
						}
						session.getAttributes().remove("iatInit");

						// 结束语音识别
						iatServiceMap.get(identifyType).iatSendData(wsRequestMessage.getData(), sid, CommonConstant.AUDIO_FRAME_END);
						// The last chunk is sent, recognition is closed, and only then is
						// getExtraData read.
						iatServiceMap.get(identifyType).close();
						IatMessage iatMessage = iatServiceMap.get(identifyType).getExtraData();

						log.info("sid:{}  ---- iat识别返回结果为 ：{}", session.getIdentifyType(), JSON.toJSONString(iatMessage));
						// A non-zero code sends error 020001 with the recognition result and
						// stops, so nothing reaches the AI or the avatar.
						if (iatMessage.getCode() != 0) {
							sessionSendMessage(session, sid, "020001", ResManager.loadKDString("iat 错误", "WsServiceImpl_0", "fi-fatvs-business", new Object[0]),
									WsResponseTypeEnum.ERROR.getType(), JSON.toJSONString(iatMessage), asid);
							return;
						}

						// The recognised text is echoed to the client first; an empty or null text
						// ends handling after this echo.
						sessionSendMessage(session, sid, "000000", ResManager.loadKDString("iat返回数据", "WsServiceImpl_1", "fi-fatvs-business", new Object[0]),
								WsResponseTypeEnum.ASRTEXT.getType(), JSON.toJSONString(iatMessage), asid);

						if (iatMessage.getText() == null || iatMessage.getText().equals("")) {


						} else {
							// 发送给ai
							String resultStr = aiServiceMap.get(identifyType).chat(iatMessage.getText());

							log.info("sid:{}  ---- Ai识别结果:{}", identifyType, resultStr);
							sessionSendMessage(session, sid, "000000", ResManager.loadKDString("nlp返回数据", "WsServiceImpl_2", "fi-fatvs-business", new Object[0]),
									WsResponseTypeEnum.NLPDATA.getType(), resultStr, asid);
							// Only a message of type TEXT, in any letter case, is spoken. Its text
							// is Base64-encoded as UTF-8, so "hi" becomes "aGk=". The request
							// object itself is reused as the reply with type "3", which keeps its
							// other fields.
							JSONObject message = JSON.parseObject(resultStr).getJSONObject("message");
							if (message != null && "TEXT".equalsIgnoreCase(message.getString("type"))) {
								String data = Base64.getEncoder().encodeToString(
										message.getString("text").getBytes(StandardCharsets.UTF_8));
								WsRequestMessage reply = wsRequestMessage;
								reply.setData(data);
								reply.setType("3");
								avatarServiceMap.get(identifyType).sendText(reply, baseAvatarMessage, 1);
							} else {
								log.info("sid:{}  ---- 无需处理", identifyType, resultStr);
							}
						}
					}
					break;
				case CommonConstant.WS_REQUEST_TEXTINTERACT:
					// 发送待播报文本给ai
					String resultStr = aiServiceMap.get(identifyType).chat(wsRequestMessage.getData());
					log.info("sid:{}, type:{}  ---- Ai识别结果:{}", identifyType, 2, resultStr);
					sessionSendMessage(session, sid, "000000", ResManager.loadKDString("nlp返回数据", "WsServiceImpl_2", "fi-fatvs-business", new Object[0]),
							WsResponseTypeEnum.NLPDATA.getType(), resultStr, asid);
					JSONObject message = JSON.parseObject(resultStr).getJSONObject("message");
					if (message != null && "TEXT".equalsIgnoreCase(message.getString("type"))) {
						String data = Base64.getEncoder()
								.encodeToString(message.getString("text").getBytes(StandardCharsets.UTF_8));
						WsRequestMessage reply = wsRequestMessage;
						reply.setData(data);
						reply.setType("3");
						avatarServiceMap.get(identifyType).sendText(reply, baseAvatarMessage, 1);
					} else {
						log.info("sid:{}  ---- 无需处理", identifyType, resultStr);
					}

					break;
				case CommonConstant.WS_REQUEST_TEXTBROADCAST:
					log.info("sid:{}, type:{}  ---- 文本播报", identifyType, 3);
					avatarServiceMap.get(identifyType).sendText(wsRequestMessage, baseAvatarMessage, 1);
					break;
				case CommonConstant.WS_REQUEST_AUDIOBROADCAST:
					log.info("sid:{}, type:{}  ---- 音频播报", identifyType, 4);
					// Unlike audio interaction, frameStatus may be null here. Only a begin frame
					// interrupts the current broadcast before the audio request is forwarded.
					if (wsRequestMessage.getFrameStatus() != null && wsRequestMessage.getFrameStatus().equals(CommonConstant.AUDIO_FRAME_BEGIN)) {
						// 播报打断机制，新的播报请求会打断上个交互
						WsRequestMessage interrupt = new WsRequestMessage();
						interrupt.setType("-1");
						interrupt.setData("");
						avatarServiceMap.get(identifyType).sendText(interrupt, baseAvatarMessage, 1);
					}
					avatarServiceMap.get(identifyType).sendText(wsRequestMessage, baseAvatarMessage, 1);
					break;
				case CommonConstant.WS_REQUEST_ACTION:
					// 直接转发，由数字人自行解析
					avatarServiceMap.get(identifyType).sendText(wsRequestMessage, baseAvatarMessage, 1);
					break;
				case CommonConstant.WS_REQUEST_PING:
					// 心跳
					avatarServiceMap.get(identifyType).sendText(null, null, CommonConstant.WS_REQUEST_PING);
					log.info("sid:{} ---- 收到数据类型为 ：{} 数据", session.getIdentifyType(), wsRequestMessage.getType());
					break;
				case -1:
					// 无类型时按文本播报处理
					log.info("sid:{}, type:{}  ---- 文本播报", identifyType, 3);
					avatarServiceMap.get(identifyType).sendText(wsRequestMessage, baseAvatarMessage, 1);
					break;
				// Unknown types are logged and otherwise ignored, with no error response.
				default:
					log.info("sid:{} ---- 收到数据类型为 ：{} 数据", session.getIdentifyType(), wsRequestMessage.getType());
			}
		} else {
			log.info("sid:{} --- 异常：wsRequestMessage = null");
		}
	}
}
