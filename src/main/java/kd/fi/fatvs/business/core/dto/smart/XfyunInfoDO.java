/*
 * Holds the audio-service settings: an app id, an app secret, an API key, an open interface
 * address and a host address. All are plain strings, set only through setters.
 */
package kd.fi.fatvs.business.core.dto.smart;

import java.io.Serializable;

public class XfyunInfoDO implements Serializable {

    private static final long serialVersionUID = 7446636340312379043L;

    //APPID
    private String appid_a;

    //APPSecret
    private String appsecret_a;

    //APIKey
    private String apikey_a;

    //开放接口地址
    private String url_a;

    //原地址
    private String host_a;

    /**
     * Prints all five fields in declaration order, each wrapped in single quotes, so an unset
     * value shows as 'null'. The accessors below follow a different order from the fields, with
     * host_a first.
     */
    @Override
    public String toString() {
        return "XfyunInfoDO{" +
                "appid_a='" + this.appid_a + '\'' +
                ", appsecret_a='" + this.appsecret_a + '\'' +
                ", apikey_a='" + this.apikey_a + '\'' +
                ", url_a='" + this.url_a + '\'' +
                ", host_a='" + this.host_a + '\'' +
                '}';
    }

    public String getHost_a() {
        return host_a;
    }

    public void setHost_a(String host_a) {
        this.host_a = host_a;
    }

    public String getAppid_a() {
        return appid_a;
    }

    public void setAppid_a(String appid_a) {
        this.appid_a = appid_a;
    }

    public String getAppsecret_a() {
        return appsecret_a;
    }

    public void setAppsecret_a(String appsecret_a) {
        this.appsecret_a = appsecret_a;
    }

    public String getApikey_a() {
        return apikey_a;
    }

    public void setApikey_a(String apikey_a) {
        this.apikey_a = apikey_a;
    }

    public String getUrl_a() {
        return url_a;
    }

    public void setUrl_a(String url_a) {
        this.url_a = url_a;
    }
}
