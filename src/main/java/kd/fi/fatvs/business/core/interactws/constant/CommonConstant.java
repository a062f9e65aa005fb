/*
 * Holds the codes shared by the websocket layer: int request codes, heartbeat codes, audio frame
 * states and push modes, plus String ids for understanding models, upload channels and recognition
 * backends. The String ids are text, so compare them with equals, not ==.
 */
package kd.fi.fatvs.business.core.interactws.constant;

/**
 * CommonConstant
 *ws的公共常量类
 */
public class CommonConstant {
	// 初始化请求，（初始化虚拟人模型，初始化并提交音频推流参数）
	public static final int WS_REQUEST_INIT = 0;
	// 语音交互请求
	public static final int WS_REQUEST_AUDIOINTERACT = 1;
	// 文本交互请求
	public static final int WS_REQUEST_TEXTINTERACT = 2;
	// 文本播报 合成
	public static final int WS_REQUEST_TEXTBROADCAST = 3;
	// 音频播报 音频流
	public static final int WS_REQUEST_AUDIOBROADCAST = 4;
	// 音频文件播报 音频url
	public static final int WS_REQUEST_AUDIOFILEBROADCAST = 5;
	// action
	public static final int WS_REQUEST_ACTION = 6;

	// 当次交互打断
	public static final int WS_REQUEST_INTERRUPT = -1;
	// 心跳ping
	public static final int WS_REQUEST_PING = 99;
	/**
	 * Holds -99, the negation of WS_REQUEST_PING's 99; like interrupt -1 and pong -4, it sits
	 * below zero, apart from request codes 0 to 6.
	 */
	public static final int WS_REQUEST_PING_ = -99;



	// 心跳pong
	public static final int WS_RESPONSE_PONG = -4;

	// 文本理解模型类型（1tdp、2aiui、3讯飞星火）
	public static final String NLP_TYPE_YANGZHI = "0";
	public static final String NLP_TYPE_TDP = "1";
	public static final String NLP_TYPE_AIUI = "2";
	public static final String NLP_TYPE_XINGHUO = "3";
	public static final String NLP_TYPE_VECTOR = "6";
	// 端上音频上传类型（0grpc、1ws）
	public static final String IAT_TYPE_GRPC = "0";
	public static final String IAT_TYPE_WS = "1";
	// 后台语音识别（0aiui、1ast）
	public static final String ASR_TYPE_AIUI = "0";
	public static final String ASR_TYPE_AST = "1";

	// 音频帧状态
	public static final int AUDIO_FRAME_BEGIN = 0;
	/**
	 * These are the 0, 1, 2 values of WsRequestMessage.frameStatus: begin, middle and end frame.
	 */
	public static final int AUDIO_FRAME_CONTIUNE = 1;
	public static final int AUDIO_FRAME_END = 2;

	// 推流模式 0-h5推流
	public static final int PUSHMODE_RTMP = 0;
	// 推流模式 12-rtc推流
	public static final int PUSHMODE_XRTC = 12;
	// 推流模式 14-ivrxrtc推流
	public static final int PUSHMODE_IVRXRTC = 14;
}
