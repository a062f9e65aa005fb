/*
 * Token request body pairing the common base header with a model name.
 */
package kd.fi.fatvs.business.core.request;

/**
 * 数字人token请求报文
 */
public class ReqToken {

    public Base base;

    public String model;
}
