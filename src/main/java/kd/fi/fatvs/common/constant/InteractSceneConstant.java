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
}
