/*
 * Mutable settings bean for a speech recognition (iat) service: its endpoint, credentials,
 * timeout, audio and result options. Values are stored without validation. Getters exist only for
 * url, the three credentials, timeout, eos, dwa and domain, so code outside this class reads just
 * those. Most fields are filled through setters.
 */
package kd.fi.fatvs.business.core.interactws.config;

/**
 * IatProperTies
 *语音识别（iat）服务的配置
 */
public class IatProperTies {

    // 识别方式
    private String type;
    // 识别服务地址
    private String url;
    /**
     * Credential strings are kept exactly as given, with no trimming or emptiness check.
     */
    private String appId;
    private String apiSecret;
    private String appKey;
    // 等待最终结果的超时时间（秒）
    private int timeout;
    // 音频编码
    private String aue;
    // 结果格式
    private String rst;
    // 后端点静默检测时间（毫秒）
    private int eos;
    // 采样率
    private String rate;
    private String sampleInfo;
    // 最少识别字数
    private int minText;
    // 动态修正
    private String dwa;
    // 识别领域
    private String domain;

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * The timeout is stored as is, so a zero or negative value passes through unchanged.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setAue(String aue) {
        this.aue = aue;
    }

    public void setRst(String rst) {
        this.rst = rst;
    }

    public int getEos() {
        return eos;
    }

    /**
     * The eos value is not range-checked here and reaches readers exactly as set.
     */
    public void setEos(int eos) {
        this.eos = eos;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setSampleInfo(String sampleInfo) {
        this.sampleInfo = sampleInfo;
    }

    public void setMinText(int minText) {
        this.minText = minText;
    }

    public String getDwa() {
        return dwa;
    }

    public void setDwa(String dwa) {
        this.dwa = dwa;
    }

    public String getDomain() {
        return domain;
    }
}
