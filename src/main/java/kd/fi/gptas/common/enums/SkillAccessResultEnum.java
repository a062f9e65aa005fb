/*
 * Maps the successful access outcome to the Boolean TRUE stored in the access log's result field.
 */
package kd.fi.gptas.common.enums;

/**
 * 场景能力访问结果，与访问日志的结果字段（result）比较
 */
public enum SkillAccessResultEnum {

    /**
     * 访问成功
     */
    Success(Boolean.TRUE);

    private final Boolean result;

    SkillAccessResultEnum(Boolean result) {
        this.result = result;
    }

    public Boolean getResult() {
        return result;
    }
}
