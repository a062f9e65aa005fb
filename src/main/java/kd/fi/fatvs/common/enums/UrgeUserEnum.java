/*
 * Urge user types, stored as the strings field and user and read through getValue.
 */
package kd.fi.fatvs.common.enums;

/**
 * 催办方案的催办人类型（urgeusertype）
 */
public enum UrgeUserEnum {

    /**
     * 催办对象：取单据上的用户字段
     */
    OBJECT("field"),
    /**
     * 指定用户
     */
    USER("user");

    private final String value;

    UrgeUserEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
