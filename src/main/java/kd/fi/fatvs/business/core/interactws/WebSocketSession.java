/*
 * Wraps one client connection: the constructor fixes a session id and an interaction key, and a
 * per-connection attribute map starts empty and can be filled by callers through the live map that
 * getAttributes returns. sendMessage hands the text to the platform message sender and passes the
 * interaction key, not the session id, as its first argument.
 */
package kd.fi.fatvs.business.core.interactws;

import java.util.HashMap;
import java.util.Map;

import kd.bos.msgjet.MsgSendFactory;

/**
 * WebSocketSession
 *连接的session对象，存储了WebSocket的session和自定义的attribute
 */
public class WebSocketSession {
    /**
     * 用户唯一标识
     */
    private  String sessionId;

    /**
     * 数据交互唯一标识
     */
    private String identifyType;

    /**
     * 当前连接的一些属性
     */
    private Map<String, Object> attributes = new HashMap<>(8);//属性 attribute






    public WebSocketSession(String sessionId, String identifyType) {
        this.sessionId = sessionId;
        this.identifyType = identifyType;
    }

    public String getIdentifyType() {
        return identifyType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }


    /**
     * 发送消息到云苍队列
     *
     * @param msg 消息内容
     */
    public void sendMessage(String msg) {
        MsgSendFactory.getSender().send(this.identifyType, msg);
    }
}
