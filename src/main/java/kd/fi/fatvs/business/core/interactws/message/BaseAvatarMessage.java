/*
 * Mutable header block shared by digital human requests: app id, protocol version, millisecond
 * timestamp, client id and app type. Every field starts null and the accessors only store and
 * return values, so callers must set each value the request needs.
 */
package kd.fi.fatvs.business.core.interactws.message;

/**
 * BaseAvatarMessage
 *数字人请求的公共头信息（base）
 */
public class BaseAvatarMessage {

    /**
     * 应用id
     */
    private String appid;

    /**
     * 协议版本
     */
    private String version;

    /**
     * 毫秒时间戳
     */
    private String timestamp;

    /**
     * 客户端id
     */
    private String cid;

    /**
     * 应用类型
     */
    private Integer appType;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Integer rather than int, so an unset app type stays null instead of becoming 0.
     */
    public Integer getAppType() {
        return appType;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }
}
