/*
 * Holds the fields of one WebSocket request for fastjson serialisation: a base parameter block,
 * avatar settings such as anchor, voice and size, audio frame data and status, background and card
 * content, and push and extension options. It has no logic of its own, and every field is read and
 * written through a plain getter and setter.
 */
package kd.fi.fatvs.business.core.interactws.service.common;

import com.alibaba.fastjson.annotation.JSONField;

import kd.fi.fatvs.business.core.interactws.service.http.req.BaseParam;

/**
 * websocket请求参数对象
 */
public class WebSocketMessage {

	/**
	 * Serialised under the JSON key "base" rather than under the field name.
	 */
	@JSONField(name = "base")
	private BaseParam baseParam;
	/**
	 * These explicit names match the field names, so today they only pin the keys in place if a
	 * field is renamed.
	 */
	@JSONField(name = "anchorId")
	private String anchorId;
	@JSONField(name = "vcn")
	private String vcn;
	@JSONField(name = "width")
	private Integer width;
	/**
	 * The fields from here on have no annotation, so fastjson takes their keys from the getters
	 * and setters; for example, frameStatus maps to "frameStatus".
	 */
	private Integer height;
	private String sid;
	private String type;
	private Integer frameStatus;
	private String data;
	private String aue;
	private String bgData;
	private String bgUrl;
	private String cardData;
	private String cardUrl;
	private Integer pushMode;
	private Integer bsDim;
	private String extend;
	private Integer aiuiType;
	/**
	 * This is a primitive, so it defaults to false and is never absent, unlike the Integer fields,
	 * which stay null when not set.
	 */
	private boolean needVc;
	public BaseParam getBaseParam() {
		return baseParam;
	}
	
	public void setBaseParam(BaseParam baseParam) {
		this.baseParam = baseParam;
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
	public Integer getWidth() {
		return width;
	}
	public void setWidth(Integer width) {
		this.width = width;
	}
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
	public Integer getFrameStatus() {
		return frameStatus;
	}
	public void setFrameStatus(Integer frameStatus) {
		this.frameStatus = frameStatus;
	}
	public String getData() {
		return data;
	}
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
	public Integer getPushMode() {
		return pushMode;
	}
	public void setPushMode(Integer pushMode) {
		this.pushMode = pushMode;
	}
	public Integer getBsDim() {
		return bsDim;
	}
	public void setBsDim(Integer bsDim) {
		this.bsDim = bsDim;
	}
	public String getExtend() {
		return extend;
	}
	public void setExtend(String extend) {
		this.extend = extend;
	}
	public Integer getAiuiType() {
		return aiuiType;
	}
	public void setAiuiType(Integer aiuiType) {
		this.aiuiType = aiuiType;
	}
	
	/**
	 * fastjson maps this boolean to the key "needVc" through the is-prefixed getter.
	 */
	public boolean isNeedVc() {
		return needVc;
	}
	public void setNeedVc(boolean needVc) {
		this.needVc = needVc;
	}
	
	
}
