/*
 * Declares the contract for fetching a digital-human access token from a service.
 */
package kd.fi.fatvs.business.core.interactws.service.auth;

public interface AuthService {

    // 获取数字人token
    String getToken(String url, String appid, String secretKey);
}
