// Stand-in for the platform's DataSetDataType: the DataSet column type for a Java value type.
package kd.bos.db;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.DataType;

public class DataSetDataType {

    public static DataType getDataType(Class<?> type) {
        if (type == Boolean.class || type == boolean.class) {
            return DataType.BooleanType;
        }
        if (type == Long.class || type == Integer.class || type == long.class || type == int.class) {
            return DataType.LongType;
        }
        if (type == BigDecimal.class) {
            return DataType.BigDecimalType;
        }
        return Date.class.isAssignableFrom(type) ? DataType.DateType : DataType.StringType;
    }
}
