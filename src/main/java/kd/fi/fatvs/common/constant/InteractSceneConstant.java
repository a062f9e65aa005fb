package kd.fi.fatvs.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 交互场景常量
 */
public class InteractSceneConstant {

    /**
     * 形象参数：位置、遮罩、缩放比例、垂直偏移
     */
    public static final List<String> PARAM_LIST = Collections.unmodifiableList(Arrays.asList(
            "location(translation)", "mask-1", "mask-2", "mask-3", "mask-4", "scale(%)", "vertical"));

    /**
     * 交互大屏形象参数（表中参数名）：缩放、下、右、左、遮罩a、遮罩b、遮罩c
     */
    public static final List<String> SMART_PARAM_LIST = Collections.unmodifiableList(Arrays.asList(
            "scale", "bottom", "right", "left", "maska", "maskb", "maskc"));
}
