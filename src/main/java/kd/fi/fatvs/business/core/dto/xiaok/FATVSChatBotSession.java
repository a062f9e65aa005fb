/*
 * Holds the settings of one chat-bot session: session id, server host, app id, welcome text and
 * two display flags. It is a serializable bean with plain getters and setters, and toString
 * renders the whole object as JSON.
 */
package kd.fi.fatvs.business.core.dto.xiaok;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;

public class FATVSChatBotSession implements Serializable {

    /**
     * The id is fixed, so serialized copies stay readable while the field layout stays compatible.
     * Changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -5855917687454708039L;
    /**
     * 会话ID
     */
    private String sessionId;

    /**
     * 调用的服务器
     */
    private String serverHost;

    /**
     * 应用ID
     */
    private String appId;

    /**
     * 机器人欢迎语
     */
    private String welcome;

    /**
     * 显示样式
     */
    private Boolean newPortal;

    /**
     * 适配屏幕尺寸
     */
    private Boolean adaptWindow;

    @Override
    public String toString() {

        // Every field is written out, including nulls as the serializer handles them. This makes
        // the string suitable for logging or passing the session to a client.
        return SerializationUtils.toJsonString(this);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getWelcome() {
        return welcome;
    }

    public void setWelcome(String welcome) {
        this.welcome = welcome;
    }

    /**
     * Both flags are Boolean wrappers, so an unset flag is null rather than false. Callers that
     * unbox them must check for null first.
     */
    public Boolean getNewPortal() {
        return newPortal;
    }

    public void setNewPortal(Boolean newPortal) {
        this.newPortal = newPortal;
    }

    public Boolean getAdaptWindow() {
        return adaptWindow;
    }

    public void setAdaptWindow(Boolean adaptWindow) {
        this.adaptWindow = adaptWindow;
    }
}
