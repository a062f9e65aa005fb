/*
 * Lists scene-ability types. Each has a stored code equal to its constant name and a display name
 * that getName loads in the current language from fi-gptas-common.
 */
package kd.fi.gptas.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 场景能力类型：编码即常量名，访问日志与技能的技能类型（skilltype）保存该编码
 */
public enum SkillTypeEnum {

    /**
     * 智能客服
     */
    AI_CUSTOMER_SERVICE("AI_CUSTOMER_SERVICE", "智能客服", "SkillTypeEnum_0");

    private final String code;
    private final String name;
    private final String resourceId;

    SkillTypeEnum(String code, String name, String resourceId) {
        this.code = code;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceId, "fi-gptas-common");
    }
}
