package kd.fi.fatvs.business.core.aiservice;

/**
 * Description: 插件AI接口
 */
public interface AiService {
	
	/**
	 * Description: 获取返回结果
	 */
	String chat(String msg);

	/**
	 * Description: 获取对话引导
	 */
	default String chatGuide() {
		// Returns null when the implementation offers no chat guide.
		return null;
	}

	/**
	 * Description: 获取初始化信息
	 */
	String getInitMsg();

	/**
	 * Description: 获取会话ID
	 */
	default String getSessionId() {
		return "";
	}
}
