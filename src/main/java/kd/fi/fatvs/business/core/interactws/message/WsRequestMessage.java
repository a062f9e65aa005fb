/*
 * Carries the fields of every incoming websocket request in one flat object, bound from JSON by
 * fastjson with each @JSONField name equal to its field name. Fields are grouped by request kind,
 * init, audio interaction, model parameters, action and xrtc, and any field a given request does
 * not send stays null, except width and height, which start at 1080 by 1920. Getters and setters
 * read and write the fields directly, with no checks or copies.
 */
package kd.fi.fatvs.business.core.interactws.message;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

/**
 * WsRequestMessage
 *websocket的请求消息数据格式
 */
public class WsRequestMessage {

    //0-初始化
    /**
     * 登录token
     */
    @JSONField(name = "token")
    private String token;

    /**
     * 主播id
     */
    @JSONField(name = "anchorId")
    private String anchorId;

    /**
     * 发音人
     */
    @JSONField(name = "vcn")
    private String vcn;

    //推流参数
    /**
     * 推流宽
     */
    @JSONField(name = "width")
    private Integer width = 1080;

    /**
     * 推流高
     */
    @JSONField(name = "height")
    private Integer height = 1920;

    /**
     * 推流session id
     */
    @JSONField(name = "sid")
    private String sid;


    //1-语音交互
    /**
     * 数据流类型
     */
    @JSONField(name = "type")
    private String type;

    /**
     * 当前帧状态（0-起始帧，1-中间帧，2-末尾帧）
     */
    @JSONField(name = "frameStatus")
    private Integer frameStatus;

    /**
     * 数据流
     */
    @JSONField(name = "data")
    private String data;

    /**
     * 音频编码
     */
    @JSONField(name = "aue")
    private String aue;

    //2/3-交互模型参数
    /**
     * vectorbase base64图片
     */
    @JSONField(name = "bgData")
    private String bgData;

    /**
     * vectorbase 背景图片
     */
    @JSONField(name = "bgUrl")
    private String bgUrl;

    /**
     * vectorbase base64图片
     */
    @JSONField(name = "cardData")
    private String cardData;

    /**
     * 背景图片路径 vectorbase
     */
    @JSONField(name = "cardUrl")
    private String cardUrl;

    /**
     * 推流模式
     */
    @JSONField(name = "pushMode")
    private Integer pushMode;

    /**
     * 扩展参数
     */
    @JSONField(name = "extend")
    private String extend;

    /**
     * 是否开启缓存
     */
    @JSONField(name = "textCache")
    private Integer textCache;

    /**
     * 语言控制
     */
    @JSONField(name = "language")
    private String language;

    /**
     * 字幕参数
     */
    @JSONField(name = "subtitleExtend")
    private String subtitleExtend;

    /**
     * 字幕开关
     */
    @JSONField(name = "subtitle")
    private Boolean subtitle;

    /**
     * C端不传 默认为null
     * B端false 表示无法打断 true 表示可随时打断
     */
    @JSONField(name = "customerInterrupt")
    private Boolean customerInterrupt;


    /**
     * 背景类型  0图片 1视频 2透明
     */
    @JSONField(name = "bgType")
    private Integer bgType;

    /**
     * aveatar、视频云 xrtc推流authId
     */
    @JSONField(name = "authId")
    private String authId;

    /**
     * aveatar、视频云 xrtc推流appType
     */
    @JSONField(name = "appType")
    private Integer appType;

    /**
     * aveatar、视频云 xrtc推流clientId
     */
    @JSONField(name = "cid")
    private String cid;



    //4-音频播报 音频流

    //5-音频文件播报 音频url

    //6-action
    /**
     * action数据流
     */
    @JSONField(name = "actionStr")
    private String actionStr;
    //7-vectorbase相关参数
    /**
     * xrtc扩展参数
     */
    @JSONField(name = "xrtcExtend")
    private String xrtcExtend;

    /**
     * 是否需要情感模型 false-不需要 true-需要
     */
    @JSONField(name = "needVc")
    private Boolean needVc;

    /**
     * 是否全双工
     */
    @JSONField(name = "fullDuplex")
    private Boolean fullDuplex;

    /**
     * 扩展属性额外参数json
     */
    @JSONField(name = "extParam")
    private Map<String, String> extParam;

    /**
     * The action payload text for request kind 6; it is returned as received, with no parsing
     * here.
     */
    public String getActionStr() {
        return actionStr;
    }

    public void setActionStr(String actionStr) {
        this.actionStr = actionStr;
    }
    public String getXrtcExtend() {
        return xrtcExtend;
    }

    public void setXrtcExtend(String xrtcExtend) {
        this.xrtcExtend = xrtcExtend;
    }

    /**
     * Boolean wrapper: null when the request omitted needVc, so test with Boolean.TRUE.equals
     * rather than unboxing, which would throw NullPointerException.
     */
    public Boolean getNeedVc() {
        return needVc;
    }

    public void setNeedVc(Boolean needVc) {
        this.needVc = needVc;
    }

    /**
     * Also three states: true, false, or null when absent.
     */
    public Boolean getFullDuplex() {
        return fullDuplex;
    }

    public void setFullDuplex(Boolean fullDuplex) {
        this.fullDuplex = fullDuplex;
    }

    /**
     * Returns the same map instance that was set or bound, not a copy, so changes through it alter
     * this message; null if extParam was never sent.
     */
    public Map<String, String> getExtParam() {
        return extParam;
    }

    public void setExtParam(Map<String, String> extParam) {
        this.extParam = extParam;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getVcn() {
        return vcn;
    }

    public void setVcn(String vcn) {
        this.vcn = vcn;
    }

    /**
     * Starts at 1080 for a request that omits width; setWidth(null) replaces that default with
     * null.
     */
    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    /**
     * Starts at 1920, giving a 1080 by 1920 portrait frame when neither size is sent.
     */
    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null when absent; otherwise 0, 1 or 2, the CommonConstant values AUDIO_FRAME_BEGIN,
     * AUDIO_FRAME_CONTIUNE and AUDIO_FRAME_END for the begin, middle and end of an audio stream.
     */
    public Integer getFrameStatus() {
        return frameStatus;
    }

    public void setFrameStatus(Integer frameStatus) {
        this.frameStatus = frameStatus;
    }

    public String getData() {
        return data;
    }

    /**
     * Raw stream data as a string; for audio the encoding is named separately by aue.
     */
    public void setData(String data) {
        this.data = data;
    }

    public String getAue() {
        return aue;
    }

    public void setAue(String aue) {
        this.aue = aue;
    }

    public String getBgData() {
        return bgData;
    }

    public void setBgData(String bgData) {
        this.bgData = bgData;
    }

    /**
     * A background can arrive inline as bgData or by address as bgUrl; both may be set, and this
     * class does not choose between them.
     */
    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getCardData() {
        return cardData;
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
    }

    /**
     * An Integer, null when absent, so check before unboxing; CommonConstant defines push mode
     * codes 0, 12 and 14 for this kind of value.
     */
    public Integer getPushMode() {
        return pushMode;
    }

    public void setPushMode(Integer pushMode) {
        this.pushMode = pushMode;
    }


    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * A numeric flag rather than a Boolean, and null when the request does not send it.
     */
    public Integer getTextCache() {
        return textCache;
    }

    public void setTextCache(Integer textCache) {
        this.textCache = textCache;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Subtitle options travel as an unparsed string, separate from the subtitle on/off switch.
     */
    public String getSubtitleExtend() {
        return subtitleExtend;
    }

    public void setSubtitleExtend(String subtitleExtend) {
        this.subtitleExtend = subtitleExtend;
    }

    public Boolean getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(Boolean subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Do not fold null into false: a missing value and an explicit false are different cases under
     * the field's own rule.
     */
    public Boolean getCustomerInterrupt() {
        return customerInterrupt;
    }

    public void setCustomerInterrupt(Boolean customerInterrupt) {
        this.customerInterrupt = customerInterrupt;
    }


    public Integer getBgType() {
        return bgType;
    }

    public void setBgType(Integer bgType) {
        this.bgType = bgType;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    /**
     * appType, authId and cid together carry xrtc push settings; appType is an Integer, so it is
     * null when not sent.
     */
    public Integer getAppType() {
        return appType;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
