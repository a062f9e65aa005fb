/*
 * Token response whose public fields are read directly after parsing.
 */
package kd.fi.fatvs.business.core.request;

/**
 * 数字人token返回报文，retcode 为 000000 时成功
 */
public class ResToken {

    public String retcode;

    public String accesstoken;
}
