/*
 * Collects the parameters of an outgoing speech or card request: the speaker name (vcn), the text,
 * the audio format, optional card layout values, and optional document identifiers with a callback
 * address. Four constructors cover speech versus card layout, each with or without document
 * information. The two with a document id also build callbackUrl from the current request context.
 * Each constructor assigns its own fields first and then hands the object to
 * FATVSIFlyTekHelper.setSysParam as its last step, so the helper sees the caller's values. appId,
 * appSecret and url are never assigned in a constructor and remain null unless the helper or a
 * setter fills them.
 */
package kd.fi.fatvs.business.core.dto.request;

import java.io.Serializable;

import kd.bos.context.RequestContext;
import kd.bos.url.UrlService;
import kd.fi.fatvs.business.core.helper.FATVSIFlyTekHelper;

public class IFlyTekRequestDTO implements Serializable {

    private static final long serialVersionUID = 1170288313004802704L;

    // 单据ID
    private Long id;

    // 实体编码
    private String entityNumber;

    // 列名
    private String columnName;

    // App ID
    private String appId;

    // App Secret
    private String appSecret;

    // 发音人名称
    private String vcn;

    // 主播ID
    private int anchorId;

    // 发送的文本
    private String text;

    // 卡片相对于视频左上角的位置关系
    private String location;

    // 卡片大小
    private String mask;

    // 用于卡片上的图片
    private String bgUrl;

    // 媒体回调地址
    private String callbackUrl;

    // 返回格式
    private String format;

    // 卡片的宽度
    private String width;

    // 卡片的高度
    private String height;

    // 卡片透明度
    private float scale;

    // 卡片位置的偏移量
    private String vertical;

    // 接口地址
    private String url;

    /**
     * 新增播音请求DTO
     *
     * @param vcn
     *            发音人名称
     * @param text
     *            播报内容
     * @param format
     *            音频格式
     */
    public IFlyTekRequestDTO(String vcn, String text, String format) {
        // The speech-only form: anchorId stays 0 and scale stays 0.0. Every card, document and
        // callback field stays null.
        this.vcn = vcn;
        this.text = text;
        this.format = format;

        // Runs after the assignments, so the helper sees the caller's vcn, text and format.
        // Anything it writes to those same fields replaces the constructor's values.
        FATVSIFlyTekHelper.setSysParam(this);
    }

    /**
     * 带单据信息及回调地址的播音请求DTO
     * @param id 单据ID
     * @param vcn 发音人名称
     * @param text 播报内容
     * @param format 音频格式
     */
    public IFlyTekRequestDTO(Long id, String entityNumber, String columnName, String vcn, String text, String format) {
        this.id = id;
        this.entityNumber = entityNumber;
        this.columnName = columnName;
        this.vcn = vcn;
        this.text = text;
        this.format = format;
        // The callback address is the tenant's domain context URL, looked up by tenant code. The
        // mediaCallback path and the query parameters userId, accountId and tenantId are appended,
        // each read from RequestContext.get() at construction time, so this constructor needs a
        // current request context. For example, user 5 under account 7 and tenant t1 gives the
        // query userId=5&accountId=7&tenantId=t1.
        this.callbackUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode())
            + "/kapi/v2/fatvs/mediaCallback?" + "userId=" + RequestContext.get().getCurrUserId() + "&accountId="
            + RequestContext.get().getAccountId() + "&tenantId=" + RequestContext.get().getTenantId();

        FATVSIFlyTekHelper.setSysParam(this);
    }

    /**
     * 创建卡片请求DTO
     *
     * @param vcn
     *            发音人名称
     * @param anchorId
     *            主播ID
     * @param text
     *            播报内容
     * @param location
     *            卡片位置
     * @param mask
     *            卡片样式
     * @param bgUrl
     *            卡片上放图标路径
     * @param width
     *            卡片的宽度
     * @param height
     *            卡片的高度
     * @param format
     *            音频格式
     * @param scale
     *            卡片透明度
     * @param vertical
     *            卡片位置偏移量
     */
    public IFlyTekRequestDTO(String vcn, int anchorId, String text, String location, String mask, String bgUrl,
        String width, String height, String format, float scale, String vertical) {
        // The card form without a document: callbackUrl, id, entityNumber and columnName stay
        // null. width, height and vertical pass through as strings, and scale as a float, with no
        // range check.
        this.vcn = vcn;
        this.anchorId = anchorId;
        this.text = text;
        this.location = location;
        this.mask = mask;
        this.bgUrl = bgUrl;
        this.width = width;
        this.height = height;
        this.format = format;
        this.scale = scale;
        this.vertical = vertical;

        FATVSIFlyTekHelper.setSysParam(this);
    }

    /**
     * 带单据信息及回调地址的卡片请求DTO
     *
     * @param id
     *            单据ID
     * @param vcn
     *            发音人名称
     * @param anchorId
     *            主播ID
     * @param text
     *            播报内容
     * @param location
     *            卡片位置
     * @param mask
     *            卡片样式
     * @param bgUrl
     *            卡片上放图标路径
     * @param width
     *            卡片的宽度
     * @param height
     *            卡片的高度
     * @param format
     *            音频格式
     * @param scale
     *            卡片透明度
     * @param vertical
     *            卡片位置偏移量
     */
    public IFlyTekRequestDTO(Long id, String entityNumber, String columnName, String vcn, int anchorId, String text,
        String location, String mask, String bgUrl, String width, String height, String format, float scale,
        String vertical) {
        this.id = id;
        this.entityNumber = entityNumber;
        this.columnName = columnName;
        this.vcn = vcn;
        this.anchorId = anchorId;
        this.text = text;
        this.location = location;
        this.mask = mask;
        this.bgUrl = bgUrl;
        this.width = width;
        this.height = height;
        this.format = format;
        this.scale = scale;
        this.vertical = vertical;

        // Built exactly as in the speech constructor with a document, so both callback-carrying
        // forms point at the same endpoint and identify the caller by the same three query values.
        this.callbackUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode())
            + "/kapi/v2/fatvs/mediaCallback?" + "userId=" + RequestContext.get().getCurrUserId() + "&accountId="
            + RequestContext.get().getAccountId() + "&tenantId=" + RequestContext.get().getTenantId();

        // Again the last step, placed after callbackUrl is set, so the helper also sees the
        // callback address.
        FATVSIFlyTekHelper.setSysParam(this);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getVcn() {
        return vcn;
    }

    public void setVcn(String vcn) {
        this.vcn = vcn;
    }

    public int getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
