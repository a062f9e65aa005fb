/*
 * Enumerates the type codes put on outgoing websocket messages, each with a localizable text that
 * getMsg loads on every call. The codes are not contiguous: 0 to 5 for data such as stream
 * address, audio and recognition text, 10 and 11 for playback start and end, 99 for errors.
 */
package kd.fi.fatvs.business.core.interactws.constant;

import kd.fi.fatvs.common.utils.MultiLangEnumBridge;

/**
 * WsResponseTypeEnum
 *ws返回消息的type类别
 */
public enum WsResponseTypeEnum {
    STREAMURLTYPE(0, new MultiLangEnumBridge("推流地址", "WsResponseTypeEnum_0", "fi-fatvs-business")),
    AUDIOLENFTH(1, new MultiLangEnumBridge("音频长度", "WsResponseTypeEnum_1", "fi-fatvs-business")),
    BSDATA(2, new MultiLangEnumBridge("bs数据", "WsResponseTypeEnum_2", "fi-fatvs-business")),
    AUDIODATA(3, new MultiLangEnumBridge("音频数据", "WsResponseTypeEnum_3", "fi-fatvs-business")),
    ASRTEXT(4, new MultiLangEnumBridge("asr返回文本", "WsResponseTypeEnum_4", "fi-fatvs-business")),
    NLPDATA(5, new MultiLangEnumBridge("nlp返回数据", "WsResponseTypeEnum_5", "fi-fatvs-business")),
    AUDIOSTART(10, new MultiLangEnumBridge("音频开始播报", "WsResponseTypeEnum_6", "fi-fatvs-business")),
    AUDIOEND(11, new MultiLangEnumBridge("音频结束播报", "WsResponseTypeEnum_7", "fi-fatvs-business")),
    ERROR(99, new MultiLangEnumBridge("报错信息", "WsResponseTypeEnum_8", "fi-fatvs-business"));

    private final Integer type;
    private MultiLangEnumBridge bridge;

    WsResponseTypeEnum(Integer type, MultiLangEnumBridge bridge) {
        this.type = type;
        this.bridge = bridge;
    }

    /**
     * Send this code, not ordinal(): for ERROR the code is 99 while its ordinal is 8.
     */
    public Integer getType() {
        return type;
    }

    public String getMsg() {
        return bridge.loadKDString();
    }
}
