/*
 * Pairs each six-digit result code string with a localizable name and description. getName and
 * getDesc load the localized text on every call rather than caching it.
 */
package kd.fi.fatvs.business.core.interactws.constant;

import kd.fi.fatvs.common.utils.MultiLangEnumBridge;

/**
 * ReturnCodeEnum
 *默认返回类型的枚举
 */
public enum ReturnCodeEnum {

    SUCCESS("000000", new MultiLangEnumBridge("success", "ReturnCodeEnum_0", "fi-fatvs-business"), new MultiLangEnumBridge("成功", "ReturnCodeEnum_1", "fi-fatvs-business")),

    ASRFAILED("010001", new MultiLangEnumBridge("识别异常", "ReturnCodeEnum_2", "fi-fatvs-business"),
            new MultiLangEnumBridge("识别异常", "ReturnCodeEnum_2", "fi-fatvs-business"));

    ReturnCodeEnum(String code, MultiLangEnumBridge value, MultiLangEnumBridge desc) {
        this.code = code;
        this.valueBridge = value;
        this.descBridge = desc;
    }

    private String code;

    private MultiLangEnumBridge valueBridge;

    private MultiLangEnumBridge descBridge;

    public String getCode() {
        return this.code;
    }

    /**
     * For ASRFAILED both bridges use the same key and default text, so getName and getDesc return
     * the same string; only SUCCESS differs.
     */
    public String getName() {
        return this.valueBridge.loadKDString();
    }

    public String getDesc() {
        return this.descBridge.loadKDString();
    }

}
