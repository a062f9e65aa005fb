/*
 * Holds two daily figures, a handled document count and saved hours, as BigDecimal values that
 * stay null until their setters run; toString renders the object as JSON.
 */
package kd.fi.fatvs.business.core.dto.interaction;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.dataentity.serialization.SerializationUtils;

public class FATVSDailyDTO implements Serializable {

    private static final long serialVersionUID = -9128660722416819548L;

    //处理单据数
    private BigDecimal handleCount;

    //节省时间
    private BigDecimal saveHourCount;

    public BigDecimal getHandleCount() {
        return handleCount;
    }

    public void setHandleCount(BigDecimal handleCount) {
        this.handleCount = handleCount;
    }

    public BigDecimal getSaveHourCount() {
        return saveHourCount;
    }

    public void setSaveHourCount(BigDecimal saveHourCount) {
        this.saveHourCount = saveHourCount;
    }

    /**
     * Delegates to the platform's JSON serializer, so the output is JSON built from this object
     * rather than a hand-written format.
     */
    @Override
    public String toString() {
        return SerializationUtils.toJsonString(this);
    }
}
