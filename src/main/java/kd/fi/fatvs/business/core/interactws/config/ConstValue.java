package kd.fi.fatvs.business.core.interactws.config;

/**
 * ConstValue
 *交互所需要的常量值，比如数据队列名称、请求交互类型
 */
public class ConstValue {

	/**
	 * 交互iat\nlp\tts数据队列
	 */
	public static final String QueueInteractiveKey = "prefixInteractiveDataAvatarWs"; // 交互数据队列key

}
