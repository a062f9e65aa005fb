/*
 * Looks up the AI service bound to an interaction scene and returns its URL, app id and secret as
 * an immutable AiInfo, or null when there is no usable binding.
 */
package kd.fi.fatvs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 互动场景绑定的AI服务信息
 */
public class AiInfoUtil {

    /**
     * 按互动场景编号取其AI服务（aiservice）的地址、APPID和秘钥；场景不存在或未绑定AI服务时返回null
     */
    public static AiInfo getCqAiServiceInfo(String sceneNumber) {
        // Aliases the referenced aiservice fields so the result row exposes them as servicectxurl,
        // appid and secret.
        DynamicObject scene = QueryServiceHelper.queryOne("fatvs_interactscene",
                "aiservice.servicectxurl servicectxurl,aiservice.appid appid,aiservice.secret secret",
                new QFilter("number", "=", sceneNumber).toArray());
        // An empty service URL counts as no binding, even if the app id and secret are present.
        if (scene == null || StringUtils.isEmpty(scene.getString("servicectxurl"))) {
            return null;
        }
        // The app id and secret are passed through unchecked and may be empty.
        return new AiInfo(scene.getString("servicectxurl"), scene.getString("appid"), scene.getString("secret"));
    }

    /**
     * AI服务的请求地址（以/结尾）、APPID和秘钥
     */
    public static class AiInfo {

        private final String serviceCtxUrl;

        private final String appId;

        private final String secret;

        public AiInfo(String serviceCtxUrl, String appId, String secret) {
            this.serviceCtxUrl = serviceCtxUrl;
            this.appId = appId;
            this.secret = secret;
        }

        public String getServiceCtxUrl() {
            return serviceCtxUrl;
        }

        public String getAppId() {
            return appId;
        }

        public String getSecret() {
            return secret;
        }
    }
}
