// Stand-in for the platform's DataSet: its rows sit in a table of an in-memory H2 database, and
// select, filter, groupBy, join, orderBy, top and limit run as SQL, each giving a new table.
package kd.bos.algo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private static final AtomicLong SEQ = new AtomicLong();
    private static final List<String> KEYWORDS = Arrays.asList("and", "or", "not", "in", "is", "null", "like",
            "between", "true", "false", "case", "when", "then", "else", "end", "as", "asc", "desc");
    /** The platform's conversion functions, as SQL casts. */
    private static final Map<String, String> CASTS = new HashMap<>();
    private static Connection connection;

    static {
        CASTS.put("string", "VARCHAR");
        CASTS.put("bigdecimal", "DECFLOAT(38)");
    }

    private final String table;
    private final RowMeta rowMeta;
    private Iterator<Row> cursor;

    private DataSet(String table) {
        this.table = table;
        try (ResultSet rs = statement().executeQuery("SELECT * FROM \"" + table + "\" WHERE 1=0")) {
            ResultSetMetaData md = rs.getMetaData();
            Field[] fields = new Field[md.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new Field(md.getColumnLabel(i + 1), DataType.of(md.getColumnType(i + 1)));
            }
            rowMeta = new RowMeta(fields);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Statement statement() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:algo;DB_CLOSE_DELAY=-1");
        }
        return connection.createStatement();
    }

    /** A data set of {@code rows}; a column of AnyType (or with no types given) takes the type of its values. */
    public static DataSet of(String[] names, DataType[] types, List<Object[]> rows) {
        String table = "DS" + SEQ.incrementAndGet();
        String[] sqlTypes = new String[names.length];
        StringBuilder ddl = new StringBuilder("CREATE TABLE \"" + table + "\" (");
        for (int i = 0; i < names.length; i++) {
            DataType type = types == null ? DataType.AnyType : types[i];
            sqlTypes[i] = type.sql != null ? type.sql : typeOf(rows, i);
            ddl.append(i == 0 ? "" : ", ").append('"').append(names[i]).append("\" ").append(sqlTypes[i]);
        }
        try (Statement st = statement()) {
            st.execute(ddl.append(')').toString());
            String marks = String.join(", ", java.util.Collections.nCopies(names.length, "?"));
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO \"" + table + "\" VALUES (" + marks + ')')) {
                for (Object[] row : rows) {
                    for (int i = 0; i < names.length; i++) {
                        ps.setObject(i + 1, toSql(row[i], sqlTypes[i]));
                    }
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return new DataSet(table);
    }

    /** A data set of the rows of a JDBC result. */
    public static DataSet of(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        String[] names = new String[md.getColumnCount()];
        DataType[] types = new DataType[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = md.getColumnLabel(i + 1);
            types[i] = DataType.of(md.getColumnType(i + 1));
        }
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
        return of(names, types, rows);
    }

    private static String typeOf(List<Object[]> rows, int column) {
        List<Object> values = rows.stream().map(r -> r[column]).filter(v -> v != null).collect(Collectors.toList());
        if (values.isEmpty()) {
            return "VARCHAR";
        }
        if (values.stream().allMatch(v -> v instanceof Long || v instanceof Integer || v instanceof Short)) {
            return "BIGINT";
        }
        if (values.stream().allMatch(v -> v instanceof Number)) {
            return "DECFLOAT(38)";
        }
        if (values.stream().allMatch(v -> v instanceof Date)) {
            return "TIMESTAMP";
        }
        return values.stream().allMatch(v -> v instanceof Boolean) ? "BOOLEAN" : "VARCHAR";
    }

    private static Object toSql(Object value, String sqlType) {
        if (value instanceof LocaleString) {
            value = ((LocaleString) value).getLocaleValue();
        }
        if (value == null || "VARCHAR".equals(sqlType)) {
            return value == null ? null : value.toString();
        }
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value instanceof Character ? value.toString() : value;
    }

    /** A new data set of the rows of {@code query}. */
    static DataSet derive(String query) {
        String table = "DS" + SEQ.incrementAndGet();
        try (Statement st = statement()) {
            st.execute("CREATE TABLE \"" + table + "\" AS " + query);
        } catch (SQLException e) {
            throw new IllegalStateException(query, e);
        }
        return new DataSet(table);
    }

    String from(String alias) {
        return '"' + table + "\" " + alias;
    }

    /** The column of that name (in any case), quoted and qualified. */
    String column(String name, String qualifier) {
        Field field = rowMeta.getField(name, false);
        return qualifier + '"' + (field == null ? name : field.getName()) + '"';
    }

    boolean has(String name) {
        return rowMeta.getField(name, false) != null;
    }

    /**
     * An expression in the platform's form as SQL: field names quoted, {@code String(x)} and
     * {@code BigDecimal(x)} as casts, literals and operators as they are.
     */
    static String translate(String expr, Function<String, String> column) {
        StringBuilder out = new StringBuilder();
        Deque<String> closers = new ArrayDeque<>();
        int i = 0;
        int n = expr.length();
        while (i < n) {
            char c = expr.charAt(i);
            if (c == '\'') {
                int j = i + 1;
                while (j < n && (expr.charAt(j) != '\'' || (j + 1 < n && expr.charAt(j + 1) == '\''))) {
                    j += expr.charAt(j) == '\'' ? 2 : 1;
                }
                out.append(expr, i, Math.min(j + 1, n));
                i = j + 1;
            } else if (Character.isLetter(c) || c == '_') {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(expr.charAt(j)) || expr.charAt(j) == '_' || expr.charAt(j) == '.')) {
                    j++;
                }
                String word = expr.substring(i, j);
                int k = j;
                while (k < n && expr.charAt(k) == ' ') {
                    k++;
                }
                if (k < n && expr.charAt(k) == '(') {
                    String cast = CASTS.get(word.toLowerCase());
                    out.append(cast == null ? word + '(' : "CAST(");
                    closers.push(cast == null ? ")" : " AS " + cast + ')');
                    i = k + 1;
                } else {
                    out.append(KEYWORDS.contains(word.toLowerCase()) ? word : column.apply(word));
                    i = j;
                }
            } else if (c == '(' || c == ')') {
                if (c == '(') {
                    closers.push(")");
                }
                out.append(c == '(' ? "(" : closers.pop());
                i++;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /** A select item ({@code expr}, {@code expr alias}, {@code expr as alias}) as SQL with its alias. */
    static String item(String item, Function<String, String> column) {
        item = item.trim();
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)^(.*?[\\w)])\\s+(?:as\\s+)?([A-Za-z_][\\w.]*)$").matcher(item);
        String expr = m.matches() ? m.group(1) : item;
        String alias = m.matches() ? m.group(2) : item;
        return translate(expr, column) + " AS \"" + alias + '"';
    }

    /** Splits a field list at the commas outside brackets. */
    static List<String> split(String fields) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < fields.length(); i++) {
            char c = fields.charAt(i);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(fields.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(fields.substring(start));
        return parts;
    }

    private DataSet query(String tail) {
        return derive("SELECT * FROM " + from("t") + ' ' + tail);
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public DataSet copy() {
        return query("ORDER BY t._ROWID_");
    }

    public DataSet select(String fields) {
        return select(split(fields).toArray(new String[0]));
    }

    public DataSet select(String[] fields) {
        return derive("SELECT " + Arrays.stream(fields).map(f -> item(f, name -> column(name, "t.")))
                .collect(Collectors.joining(", ")) + " FROM " + from("t") + " ORDER BY t._ROWID_");
    }

    public DataSet filter(String expression) {
        return query("WHERE " + translate(expression, name -> column(name, "t.")) + " ORDER BY t._ROWID_");
    }

    public DataSet orderBy(String[] fields) {
        return query("ORDER BY " + Arrays.stream(fields).map(f -> translate(f, name -> column(name, "t.")))
                .collect(Collectors.joining(", ")));
    }

    public DataSet top(int count) {
        return query("ORDER BY t._ROWID_ LIMIT " + count);
    }

    public DataSet limit(int start, int count) {
        return query("ORDER BY t._ROWID_ LIMIT " + count + " OFFSET " + start);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet join(DataSet other) {
        return new JoinDataSet(this, other, "INNER");
    }

    public JoinDataSet leftJoin(DataSet other) {
        return new JoinDataSet(this, other, "LEFT");
    }

    public JoinDataSet rightJoin(DataSet other) {
        return new JoinDataSet(this, other, "RIGHT");
    }

    /** The number of values (distinct ones with {@code distinct}) in a field. */
    public int count(String field, boolean distinct) {
        try (Statement st = statement(); ResultSet rs = st.executeQuery("SELECT COUNT(" + (distinct ? "DISTINCT " : "")
                + (field == null ? "*" : column(field, "t.")) + ") FROM " + from("t"))) {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isEmpty() {
        return count(null, false) == 0;
    }

    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        try (Statement st = statement(); ResultSet rs = st.executeQuery("SELECT * FROM " + from("t") + " ORDER BY t._ROWID_")) {
            while (rs.next()) {
                Object[] values = new Object[rowMeta.getFields().length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                    // A decimal reads in plain form (H2 keeps 100 as 1E+2).
                    if (values[i] instanceof java.math.BigDecimal && ((java.math.BigDecimal) values[i]).scale() < 0) {
                        values[i] = ((java.math.BigDecimal) values[i]).setScale(0);
                    }
                }
                rows.add(new Row(rowMeta, values));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** The data set's one cursor: rows read through it are gone for later reads. */
    @Override
    public Iterator<Row> iterator() {
        if (cursor == null) {
            cursor = rows().iterator();
        }
        return cursor;
    }

    @Override
    public boolean hasNext() {
        return iterator().hasNext();
    }

    @Override
    public Row next() {
        return iterator().next();
    }

    @Override
    public void close() {
        try (Statement st = statement()) {
            st.execute("DROP TABLE IF EXISTS \"" + table + '"');
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
