/*
 * Lists the interaction-scene figure parameters, each with a display name and an integer default.
 * getInteractSceneParamEnumByName scans the constants in declaration order and matches names
 * exactly.
 */
package kd.fi.fatvs.common.enums;

/**
 * 交互场景形象参数及其默认值
 */
public enum InteractSceneParamEnum {

    /**
     * 位置（平移）
     */
    LOCATION("location(translation)", 0),
    /**
     * 遮罩：左上角横坐标
     */
    MASK_1("mask-1", 0),
    /**
     * 遮罩：左上角纵坐标
     */
    MASK_2("mask-2", 0),
    /**
     * 遮罩：宽度
     */
    MASK_3("mask-3", 1080),
    /**
     * 遮罩：高度
     */
    MASK_4("mask-4", 960),
    /**
     * 缩放比例（百分比）
     */
    SCALE("scale(%)", 100),
    /**
     * 垂直偏移
     */
    VERTICAL("vertical", 0);

    private final String paramName;

    private final int paramValue;

    InteractSceneParamEnum(String paramName, int paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }

    public String getParamName() {
        return paramName;
    }

    public int getParamValue() {
        return paramValue;
    }

    /**
     * 根据参数名获取参数，未匹配时返回null
     */
    public static InteractSceneParamEnum getInteractSceneParamEnumByName(String name) {
        // The match is exact and case-sensitive, and a null name finds nothing. For example,
        // scale(%) finds SCALE, while scale returns null.
        for (InteractSceneParamEnum param : values()) {
            if (param.paramName.equals(name)) {
                return param;
            }
        }
        return null;
    }
}
