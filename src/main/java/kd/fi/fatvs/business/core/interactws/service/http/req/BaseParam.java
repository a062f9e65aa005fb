package kd.fi.fatvs.business.core.interactws.service.http.req;

/**
 * 请求公共参数（base）
 */
public class BaseParam {
}
