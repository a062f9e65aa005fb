/*
 * Holds the live-stream settings for one anchor: the anchor id, vcn, app id, token, flv address
 * and background image address. All are plain strings with no validation.
 */
package kd.fi.fatvs.business.core.dto.smart;

import java.io.Serializable;

public class XfLiveInfoDO implements Serializable {

    private static final long serialVersionUID = -2430524186699016242L;

    //主播ID
    private String anchorid;

    //发音人名称
    private String vcn;

    //即构APPID
    private String appid_l;

    //即构TOKEN
    private String token_l;

    //即构flv地址
    private String url_l;

    //形象背景
    private String bgUrl;

    /**
     * Lists all six fields in declaration order, each in single quotes, so an unset field reads as
     * 'null' rather than being left out.
     */
    @Override
    public String toString() {
        return "XfLiveInfoDO{" +
                "anchorid='" + this.anchorid + '\'' +
                ", vcn='" + this.vcn + '\'' +
                ", appid_l='" + this.appid_l + '\'' +
                ", token_l='" + this.token_l + '\'' +
                ", url_l='" + this.url_l + '\'' +
                ", bgUrl='" + this.bgUrl + '\'' +
                '}';
    }

    public String getAnchorid() {
        return anchorid;
    }

    public void setAnchorid(String anchorid) {
        this.anchorid = anchorid;
    }

    public String getVcn() {
        return vcn;
    }

    public void setVcn(String vcn) {
        this.vcn = vcn;
    }

    public String getAppid_l() {
        return appid_l;
    }

    public void setAppid_l(String appid_l) {
        this.appid_l = appid_l;
    }

    public String getToken_l() {
        return token_l;
    }

    public void setToken_l(String token_l) {
        this.token_l = token_l;
    }

    public String getUrl_l() {
        return url_l;
    }

    public void setUrl_l(String url_l) {
        this.url_l = url_l;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }
}
