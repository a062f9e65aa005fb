/*
 * Holds the three keys of a multi-language resource and resolves the text only when asked, so the
 * language current at that call decides the result.
 */
package kd.fi.fatvs.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言文本：保存资源信息，取值时按当前语言加载
 */
public class MultiLangEnumBridge {

    private final String description;

    private final String resourceID;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType, new Object[0]);
    }
}
