// Stand-in for the platform's databases behind raw SQL: one in-memory H2 database per DBRoute, holding
// the rows of the described entities whose tables are there.
package kd.bos.stub;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.h2.tools.RunScript;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public final class SqlStore {

    private static final Map<String, Connection> DATABASES = new HashMap<>();

    private SqlStore() {
    }

    /** The database of a route; a new one first runs the schema script {@code db/<route>.sql} if there is one. */
    public static synchronized Connection connection(String route) {
        Connection connection = DATABASES.get(route);
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(
                        "jdbc:h2:mem:route_" + route.replaceAll("\\W", "_") + ";DB_CLOSE_DELAY=-1");
                InputStream schema = SqlStore.class.getClassLoader().getResourceAsStream("db/" + route + ".sql");
                if (schema != null) {
                    RunScript.execute(connection, new InputStreamReader(schema, StandardCharsets.UTF_8));
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            DATABASES.put(route, connection);
        }
        return connection;
    }

    /** Runs an SQL script (a run's seed data) on a route's database. */
    public static synchronized void runScript(String route, String script) {
        try {
            RunScript.execute(connection(route), new StringReader(script));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops every database; the next use starts from the schema scripts again. */
    public static synchronized void clear() {
        for (Connection connection : DATABASES.values()) {
            try (Statement st = connection.createStatement()) {
                st.execute("SHUTDOWN");
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        DATABASES.clear();
    }

    /*
     * The tables of a described entity: its "alias" on its "dbRoute", and each entry's "alias" (rows by fid
     * and fentryid). A column is a property's "alias", else "f" and the property's name.
     */

    /** Writes a stored object into its entity's tables. */
    static synchronized void write(String entity, DynamicObject obj) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> columns = columns(type.getDBRouteKey(), type.getAlias());
        if (!columns.isEmpty()) {
            Map<String, Object> row = new LinkedHashMap<>();
            columns.forEach(c -> row.put(c, sqlValue(obj.get("fid".equals(c) ? "id" : property(type, c)))));
            insert("MERGE INTO " + type.getAlias(), " KEY (fid)", type, row);
        }
        for (DynamicCollectionProperty entry : entries(type)) {
            DynamicObjectType itemType = entry.getItemType();
            update("DELETE FROM " + itemType.getAlias() + " WHERE fid = ?", type, Collections.singletonList(obj.getPkValue()));
            Object rows = obj.get(entry.getName());
            for (DynamicObject item : rows instanceof DynamicObjectCollection ? (DynamicObjectCollection) rows
                    : new ArrayList<DynamicObject>()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String c : columns(type.getDBRouteKey(), itemType.getAlias())) {
                    row.put(c, sqlValue("fid".equals(c) ? obj.getPkValue()
                            : item.get("fentryid".equals(c) ? "id" : property(itemType, c))));
                }
                insert("INSERT INTO " + itemType.getAlias(), "", type, row);
            }
        }
    }

    /** Deletes an object's rows from its entity's tables. */
    static synchronized void remove(String entity, Object pk) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        tables(type).forEach(table -> update("DELETE FROM " + table + " WHERE fid = ?", type, Collections.singletonList(pk)));
    }

    /** Writes an entity's tables anew from its stored objects. */
    static synchronized void rewrite(String entity, Collection<DynamicObject> objs) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        tables(type).forEach(table -> update("DELETE FROM " + table, type, Collections.emptyList()));
        objs.forEach(obj -> write(entity, obj));
    }

    /** The entity's own table and its entries' tables that are on its route. */
    private static List<String> tables(MainEntityType type) {
        List<String> tables = new ArrayList<>();
        if (!columns(type.getDBRouteKey(), type.getAlias()).isEmpty()) {
            tables.add(type.getAlias());
        }
        entries(type).forEach(entry -> tables.add(entry.getItemType().getAlias()));
        return tables;
    }

    /** Reads an entity's tables into its stored objects: rows SQL added, changed or deleted. */
    static synchronized void read(String entity, Map<Object, DynamicObject> stored) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (!columns(type.getDBRouteKey(), type.getAlias()).isEmpty()) {
            Set<Object> ids = new HashSet<>();
            for (Map<String, Object> row : rows(type, type.getAlias())) {
                Object id = MemoryStore.key(row.get("fid"));
                ids.add(id);
                DynamicObject obj = stored.computeIfAbsent(id, k -> new DynamicObject(new DynamicObjectType(entity)));
                obj.getValues().put("id", id);
                row.forEach((c, v) -> setRead(obj, "fid".equals(c) ? "id" : property(type, c), v));
            }
            stored.keySet().retainAll(ids);
        }
        for (DynamicCollectionProperty entry : entries(type)) {
            Map<Object, Map<Object, Map<String, Object>>> byParent = new HashMap<>();
            for (Map<String, Object> row : rows(type, entry.getItemType().getAlias())) {
                byParent.computeIfAbsent(MemoryStore.key(row.get("fid")), k -> new LinkedHashMap<>())
                        .put(MemoryStore.key(row.get("fentryid")), row);
            }
            for (DynamicObject obj : stored.values()) {
                Map<Object, Map<String, Object>> rows = byParent.getOrDefault(MemoryStore.key(obj.getPkValue()), new HashMap<>());
                if (rows.isEmpty() && !(obj.get(entry.getName()) instanceof DynamicObjectCollection)) {
                    continue;
                }
                DynamicObjectCollection items = obj.getDynamicObjectCollection(entry.getName());
                items.removeIf(item -> !rows.containsKey(MemoryStore.key(item.getPkValue())));
                rows.forEach((id, row) -> {
                    DynamicObject item = items.stream().filter(i -> id.equals(MemoryStore.key(i.getPkValue())))
                            .findFirst().orElseGet(items::addNew);
                    item.getValues().put("id", id);
                    row.forEach((c, v) -> {
                        if (!"fid".equals(c) && !"fentryid".equals(c)) {
                            setRead(item, property(entry.getItemType(), c), v);
                        }
                    });
                });
            }
        }
    }

    /** Sets a column's value where it differs from the stored one, keeping a reference a reference. */
    private static void setRead(DynamicObject obj, String prop, Object value) {
        Object current = obj.getValues().get(prop);
        Object held = sqlValue(current);
        if (current == null && MemoryStore.isEmptyId(value) && !(value instanceof String)
                || held != null && value != null && String.valueOf(norm(held)).equals(String.valueOf(norm(value)))) {
            return;
        }
        obj.getValues().put(prop, current instanceof DynamicObject
                ? MemoryStore.refValue(((DynamicObject) current).getDataEntityType().getName(), value)
                : current instanceof Boolean ? "1".equals(String.valueOf(norm(value)))
                : value instanceof Integer || value instanceof Short ? ((Number) value).longValue() : value);
    }

    private static Object norm(Object value) {
        return value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString()
                : value instanceof Boolean ? ((Boolean) value ? "1" : "0")
                : value instanceof Date ? ((Date) value).getTime() : value;
    }

    /** A stored value as a column holds it: a reference's id, a flag "1"/"0", a date a timestamp. */
    private static Object sqlValue(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                : value instanceof Boolean ? ((Boolean) value ? "1" : "0")
                : value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime())
                : value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value;
    }

    private static String property(DynamicObjectType type, String column) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (column.equalsIgnoreCase(prop.getAlias())) {
                return prop.getName();
            }
        }
        return column.substring(1);
    }

    /** The entries of a type whose tables are on its route. */
    private static List<DynamicCollectionProperty> entries(MainEntityType type) {
        List<DynamicCollectionProperty> entries = new ArrayList<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof DynamicCollectionProperty
                    && !columns(type.getDBRouteKey(), ((DynamicCollectionProperty) prop).getItemType().getAlias()).isEmpty()) {
                entries.add((DynamicCollectionProperty) prop);
            }
        }
        return entries;
    }

    /** The lower-case columns of a table on a route; empty when the route has no such table. */
    private static List<String> columns(String route, String table) {
        List<String> columns = new ArrayList<>();
        if (route != null && table != null) {
            try (ResultSet rs = connection(route).getMetaData().getColumns(null, "PUBLIC", table.toUpperCase(Locale.ENGLISH), null)) {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME").toLowerCase(Locale.ENGLISH));
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return columns;
    }

    private static List<Map<String, Object>> rows(MainEntityType type, String table) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement st = connection(type.getDBRouteKey()).createStatement();
                ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(Locale.ENGLISH), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** {@code head (columns)key VALUES (?, ...)} with a row's values. */
    private static void insert(String head, String key, MainEntityType type, Map<String, Object> row) {
        update(head + " (" + String.join(",", row.keySet()) + ")" + key + " VALUES ("
                + String.join(",", Collections.nCopies(row.size(), "?")) + ')', type, row.values());
    }

    private static void update(String sql, MainEntityType type, Collection<Object> params) {
        try (PreparedStatement ps = connection(type.getDBRouteKey()).prepareStatement(sql)) {
            int i = 1;
            for (Object param : params) {
                ps.setObject(i++, param);
            }
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }
}
