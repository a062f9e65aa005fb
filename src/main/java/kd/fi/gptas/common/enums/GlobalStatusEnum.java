/*
 * Holds the single global statistics scope. Its value is the empty scene-ability code, and its
 * label is loaded in the current language from the fi-gptas-common resources.
 */
package kd.fi.gptas.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 统计范围：全局（不限场景能力），其值为空的场景能力编码
 */
public enum GlobalStatusEnum {

    /**
     * 全局
     */
    GLOBAL_STATUS("全局", "GlobalStatusEnum_0", "");

    private final String label;
    private final String resourceId;
    private final String value;

    GlobalStatusEnum(String label, String resourceId, String value) {
        this.label = label;
        this.resourceId = resourceId;
        this.value = value;
    }

    public String getLabel() {
        return ResManager.loadKDString(label, resourceId, "fi-gptas-common");
    }

    public String getValue() {
        return value;
    }
}
