/*
 * Fetches a digital-human token through AvatarToken and turns every failure, including an empty
 * result, into an AvatarException.
 */
package kd.fi.fatvs.business.core.interactws.service.auth.impl;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.interactws.exception.AvatarException;
import kd.fi.fatvs.business.core.interactws.service.auth.AuthService;
import kd.fi.fatvs.business.core.request.AvatarToken;

/**
 * 数字人鉴权相关接口
 */
public class AuthServiceImpl implements AuthService {
    private static final Log log = LogFactory.getLog(AuthServiceImpl.class);
    @Override
    public String getToken(String url, String appid, String secretKey) {
        AvatarToken avatarToken = new AvatarToken();
        try {
            // Spaces are removed from the URL before the call; a null url throws here and is
            // wrapped by the catch below.
            String token = avatarToken.getToken(url.replaceAll(" ", ""), appid, secretKey);
            if (StringUtils.isNotEmpty(token)) {
                log.info("---- 成功获取token");
                return token;
            }
        } catch (Exception e) {
            log.error("---- token 获取失败 ：" + e.getMessage(), e);
            throw new AvatarException(ResManager.loadKDString("token 获取失败", "AuthServiceImpl_0", "fi-fatvs-business", new Object[0]), e);
        }
        // Reached only when the token is null or empty; unlike the one in the catch, this
        // exception carries no cause.
        log.info("---- token获取失败");
        throw new AvatarException(ResManager.loadKDString("token 获取失败", "AuthServiceImpl_0", "fi-fatvs-business", new Object[0]));
    }
}
