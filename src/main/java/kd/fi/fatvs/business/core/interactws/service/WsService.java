package kd.fi.fatvs.business.core.interactws.service;

import java.util.Map;

import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.message.WsRequestMessage;

/**
 * Contract for a WebSocket session service. Init prepares it for an app id and session id. Text
 * messages that arrive on a session are handed to HandleTextMessage.
 */
public interface WsService {

    /**
     * 初始化
     *
     * @param appid
     * @param sid
     * @param opts
     */
    boolean Init(String appid, String sid, Map<String, String> opts);

    /**
     * 发送消息
     *
     * @param session
     * @param sid
     * @param asid
     * @param code
     * @param type
     * @param msg
     * @param data
     */
    void sessionSendMessage(WebSocketSession session, String sid, String asid, String code, Integer type, String msg, String data);

    /**
     * 处理文本消息
     *
     * @param session
     * @param wsRequestMessage
     * @param sid
     */
    void HandleTextMessage(WebSocketSession session, WsRequestMessage wsRequestMessage, String sid);

}
