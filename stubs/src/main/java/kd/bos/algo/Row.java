// Stand-in for the platform's Row: one row of a DataSet, read by field name.
package kd.bos.algo;

import java.math.BigDecimal;

/**
 * Reads values by position through the RowMeta's case-insensitive lookup, where a missing field
 * throws IllegalArgumentException; the typed getters convert through text.
 */
public class Row {

    private final RowMeta meta;
    private final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String field) {
        return values[meta.getField(field, true) == null ? -1 : meta.indexOf(field)];
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public Integer getInteger(String field) {
        Long value = getLong(field);
        return value == null ? null : value.intValue();
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(values);
    }
}
