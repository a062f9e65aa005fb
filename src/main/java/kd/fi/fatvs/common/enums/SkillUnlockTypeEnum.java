/*
 * Skill unlock modes, keyed by the string values 1 to 3.
 */
package kd.fi.fatvs.common.enums;

/**
 * 技能解锁方式
 */
public enum SkillUnlockTypeEnum {

    /**
     * 功能点授权：按技能的许可分组校验
     */
    FEATURE("1"),
    /**
     * 应用授权：技能所属应用中任一应用有许可即解锁
     */
    APP("2"),
    /**
     * 异构系统：无需许可校验，直接解锁
     */
    ISOMERISM("3");

    private final String value;

    SkillUnlockTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据值获取解锁方式，未匹配时返回null
     */
    public static SkillUnlockTypeEnum getSkillUnlockTypeEnumByValue(String value) {
        // Linear scan with an exact string match; a null or unknown value returns null, so callers
        // must handle a missing mode.
        for (SkillUnlockTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
