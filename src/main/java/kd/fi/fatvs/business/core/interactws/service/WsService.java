package kd.fi.fatvs.business.core.interactws.service;

import java.util.Map;

import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.message.WsRequestMessage;

/**
 * Contract for a WebSocket session service. Init prepares it for a session id and identify type. Text
 * messages that arrive on a session are handed to HandleTextMessage.
 */
public interface WsService {

    /**
     * 初始化
     *
     * @param sessionId
     * @param identifyType
     * @param initMap
     */
    boolean Init(String sessionId, String identifyType, Map<String, String> initMap);

    /**
     * 发送消息
     *
     * @param session
     * @param sid
     * @param code
     * @param msg
     * @param type
     * @param data
     * @param asid
     */
    void sessionSendMessage(WebSocketSession session, String sid, String code, String msg, Integer type, String data, String asid);

    /**
     * 处理文本消息
     *
     * @param session
     * @param wsRequestMessage
     * @param asid
     */
    void HandleTextMessage(WebSocketSession session, WsRequestMessage wsRequestMessage, String asid);

}
