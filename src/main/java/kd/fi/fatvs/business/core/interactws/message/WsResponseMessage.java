/*
 * Message pushed to the client: a code, message text, type, payload, session id, recognition
 * session id and interaction status. Every field is a String, so any structured data must be
 * turned into text before it is set on data. The accessors store and return values without checks.
 */
package kd.fi.fatvs.business.core.interactws.message;

/**
 * WsResponseMessage
 *推送给客户端的消息数据格式
 */
public class WsResponseMessage {

    /**
     * 返回码
     */
    private String code;

    /**
     * 返回信息
     */
    private String msg;

    /**
     * 消息类型，见WsResponseTypeEnum
     */
    private String type;

    /**
     * 数据
     */
    private String data;

    /**
     * 会话id
     */
    private String sid;

    /**
     * 语音识别会话id
     */
    private String asid;

    /**
     * 本次交互的状态
     */
    private String status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    /**
     * The payload is stored as a plain string; no encoding or parsing is applied here.
     */
    public void setData(String data) {
        this.data = data;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getAsid() {
        return asid;
    }

    /**
     * The recognition session id is kept separate from sid so that both can travel in one message.
     */
    public void setAsid(String asid) {
        this.asid = asid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
