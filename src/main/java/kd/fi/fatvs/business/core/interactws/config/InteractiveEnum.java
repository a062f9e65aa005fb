/*
 * Lists three interaction data kinds, numbered 1 to 3, each paired with a localizable label. Only
 * the number is read back, boxed from the stored int by getType.
 */
package kd.fi.fatvs.business.core.interactws.config;

import kd.fi.fatvs.common.utils.MultiLangEnumBridge;

/**
 * InteractiveEnum
 *交互iat\nlp\tts的枚举常量
 */
public enum InteractiveEnum {
    IAT_TYPE(1, new MultiLangEnumBridge("iat数据", "InteractiveEnum_0", "fi-fatvs-common")),
    NLP_TYPE(2, new MultiLangEnumBridge("nlp数据", "InteractiveEnum_1", "fi-fatvs-common")),
    TTS_TYPE(3, new MultiLangEnumBridge("tts数据", "InteractiveEnum_2", "fi-fatvs-common"));

    private int type;
    private MultiLangEnumBridge bridge;

    InteractiveEnum(int type, MultiLangEnumBridge bridge) {
        this.type = type;
        this.bridge = bridge;
    }

    public Integer getType() {
        return type;
    }

}
