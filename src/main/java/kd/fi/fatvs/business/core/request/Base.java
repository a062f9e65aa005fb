/*
 * Public-field header for digital human requests: app id, version and timestamp.
 */
package kd.fi.fatvs.business.core.request;

/**
 * 数字人请求的公共参数
 */
public class Base {

    public String appid;

    public String version;

    public String timestamp;
}
