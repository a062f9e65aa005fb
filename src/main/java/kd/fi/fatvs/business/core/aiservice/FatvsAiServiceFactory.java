/*
 * Returns null when AiInfoUtil has no AI settings for the scene. An empty sessionId stores the
 * scene number in the distributed cache under the prefix plus the global session id, then builds a
 * client that connects at once. A given sessionId builds a client that reuses it without
 * connecting.
 */
package kd.fi.fatvs.business.core.aiservice;

import kd.bos.context.RequestContext;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.common.cache.FatvsDistributeCache;
import kd.fi.fatvs.common.utils.AiInfoUtil;

/**
 * Description: AI接口工厂
 */
public class FatvsAiServiceFactory {
	
	// 缓存key前缀
	private static final String KEY_PREFIX = "fatvs_interactscene_";
	
	/**
	 * Description: 通过互动场景获取AI接口实例
	 */
	public static AiService getInstanceFromInteractScene(String interactSceneNumber, String sessionId) {
		AiInfoUtil.AiInfo aiInfo = AiInfoUtil.getCqAiServiceInfo(interactSceneNumber);
		if (aiInfo == null) {
			return null;
		}

		if(StringUtils.isEmpty(sessionId)) {
			// 存储一下话术场景编号
			FatvsDistributeCache.put(KEY_PREFIX + RequestContext.get().getGlobalSessionId(), interactSceneNumber);
			return new CqAiServiceImpl(aiInfo.getServiceCtxUrl(), aiInfo.getAppId(), aiInfo.getSecret());
		} else {
			return new CqAiServiceImpl(aiInfo.getServiceCtxUrl(), aiInfo.getAppId(), aiInfo.getSecret(), sessionId);
		}
	}
}
