/*
 * Maps each warning comparison to its stored string code, 1 through 4, read through getStatus;
 * there is no lookup from a code back to a constant.
 */
package kd.fi.fatvs.common.constant;

/**
 * 预警比较方式，即预警详情 fatvs_warndetail.comparestatus 的取值
 */
public enum CompareStatus {

    /**
     * 高于预警值
     */
    GREATER_THAN("1"),
    /**
     * 低于预警值
     */
    LESS_THAN("2"),
    /**
     * 高于或等于预警值
     */
    GREATER_AND_EQUAL_THAN("3"),
    /**
     * 低于或等于预警值
     */
    LESS_AND_EQUAL_THAN("4");

    private final String status;

    CompareStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
