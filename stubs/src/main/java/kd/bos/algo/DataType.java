// Stand-in for the platform's DataType: a column type of a DataSet, kept as the H2 column type.
package kd.bos.algo;

/**
 * Each type carries an H2 column type, and AnyType carries none. The of method maps JDBC type
 * codes onto five of these types, and any code not listed becomes StringType.
 */
public class DataType {

    public static final DataType LongType = new DataType("BIGINT");
    public static final DataType StringType = new DataType("VARCHAR");
    public static final DataType BigDecimalType = new DataType("DECFLOAT(38)");
    public static final DataType DateType = new DataType("TIMESTAMP");
    public static final DataType BooleanType = new DataType("BOOLEAN");
    /** Takes its type from the values it holds. */
    public static final DataType AnyType = new DataType(null);

    final String sql;

    private DataType(String sql) {
        this.sql = sql;
    }

    static DataType of(int jdbcType) {
        switch (jdbcType) {
            case java.sql.Types.BIGINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:
                return LongType;
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:
            case java.sql.Types.OTHER:
                return BigDecimalType;
            case java.sql.Types.DATE:
            case java.sql.Types.TIMESTAMP:
                return DateType;
            case java.sql.Types.BOOLEAN:
                return BooleanType;
            default:
                return StringType;
        }
    }
}
