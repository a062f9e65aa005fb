/*
 * Checks whether a plugin path is valid by calling a verification method in the given app through
 * the dispatch service; an empty path or app id, or any exception raised during the call, yields
 * false.
 */
package kd.fi.fatvs.business.urge.helper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.util.StringUtils;

/**
 * 逻辑插件校验工具类
 *
 */
public class VerifyPluginHelper {

	private static final Log log = LogFactory.getLog(VerifyPluginHelper.class);

	/**
	 * 根据插件路径，插件类型，服务app校验插件是否有效 若有效返回true，无效返回false
	 */
	public static boolean isPluginValid(String pluginPath, int pluginType, String appId) {
		if (StringUtils.isEmpty(pluginPath) || StringUtils.isEmpty(appId)) {
			return false;
		}
		try {
			DispatchService dispatchService = ServiceLookup.lookup(DispatchService.class, appId);
			// The path is trimmed before being sent; a null or non-Boolean reply throws during
			// unboxing or the cast and ends in the catch below.
			return (Boolean)dispatchService.invoke("kd.bos.ext.fi.servicehelper.ServiceFactory",
					"FatvsUrgeService", "verifyPluginIsValid", new Object[] {pluginPath.trim(), pluginType });
		} catch (Exception e) {
			log.error("verify plugin error,pluginPath:" + pluginPath + ",appId:" + appId
					+ ",pluginType:" + pluginType, e);
			return false;
		}
	}
}
