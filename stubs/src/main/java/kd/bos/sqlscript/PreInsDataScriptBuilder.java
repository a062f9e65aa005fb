// Stand-in for the platform's PreInsDataScriptBuilder: insert scripts of the stored rows of a table.
package kd.bos.sqlscript;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.stub.MemoryStore;

public class PreInsDataScriptBuilder {

    /**
     * The insert script ({@code "sql"}, one statement a line) of the rows of {@code tableName} that
     * {@code filter} selects, in {@code orders} order, read from the store as the rows are now. The
     * table is found by the described aliases: an entity's table, its {@code _l} (one row a language),
     * its table groups ({@code <table>_<group>}) and its entries' tables ({@code fid}, {@code fentryid},
     * {@code fseq}); a column is a property's alias, an empty base-data reference 0.
     */
    public Map<String, Object> genInsertSQLScript(DBRoute route, String tableName, String columns, String filter,
            String orders, String extra) {
        // In this stub, route and extra are never read, and the rows come from the in-memory store
        // rather than from the database that route names.
        String[] names = columns.split(",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim().toLowerCase(Locale.ENGLISH);
        }
        List<Object[]> rows = new ArrayList<>();
        String table = tableName.toLowerCase(Locale.ENGLISH);
        for (String entity : MemoryStore.entities()) {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
            String alias = type.getAlias() == null ? null : type.getAlias().toLowerCase(Locale.ENGLISH);
            for (DynamicObject obj : alias == null ? new ArrayList<DynamicObject>() : MemoryStore.load(entity, null, null, -1)) {
                if (table.equals(alias + "_l")) {
                    for (String lang : langs(type, obj)) {
                        Map<String, Object> row = new HashMap<>();
                        row.put("fpkid", obj.getPkValue() + "_" + lang);
                        row.put("flocaleid", lang);
                        for (IDataEntityProperty prop : type.getProperties()) {
                            if (prop instanceof MuliLangTextProp) {
                                row.put(lower(prop.getAlias()), texts(obj.get(prop.getName())).get(lang));
                            }
                        }
                        rows.add(values(names, row, type, obj.getPkValue()));
                    }
                } else if (table.equals(alias) || type.getProperties().stream().anyMatch(prop -> prop.getTableGroup() != null
                        && table.equals(alias + '_' + prop.getTableGroup().toLowerCase(Locale.ENGLISH)))) {
                    rows.add(values(names, null, type, obj));
                }
                for (IDataEntityProperty prop : type.getProperties()) {
                    DynamicObjectType itemType = prop instanceof DynamicCollectionProperty
                            ? ((DynamicCollectionProperty) prop).getItemType() : null;
                    if (itemType != null && table.equalsIgnoreCase(itemType.getAlias())) {
                        int seq = 0;
                        for (DynamicObject entry : (DynamicObjectCollection) obj.getDynamicObjectCollection(prop.getName())) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("fentryid", entry.getPkValue());
                            row.put("fseq", (long) ++seq);
                            Object[] values = values(names, row, itemType, entry);
                            for (int i = 0; i < names.length; i++) {
                                values[i] = "fid".equals(names[i]) ? obj.getPkValue() : values[i];
                            }
                            rows.add(values);
                        }
                    }
                }
            }
        }
        List<String> statements = new ArrayList<>();
        try (DataSet all = DataSet.of(names, null, rows);
                DataSet selected = filter == null || filter.trim().isEmpty() ? all.copy() : all.filter(filter);
                DataSet dataSet = orders == null || orders.trim().isEmpty() ? selected.copy() : selected.orderBy(orders.split(","))) {
            addInserts(statements, tableName, names, dataSet);
        }
        Map<String, Object> script = new HashMap<>();
        script.put("sql", String.join("\r\n", statements));
        return script;
    }

    private static void addInserts(List<String> statements, String tableName, String[] names, DataSet dataSet) {
        for (Row row : dataSet) {
            List<String> literals = new ArrayList<>();
            for (String name : names) {
                literals.add(literal(row.get(name)));
            }
            statements.add("INSERT INTO " + tableName + " (" + String.join(",", names) + ") VALUES ("
                    + String.join(", ", literals) + ");");
        }
    }

    /** A row's values of {@code names}: given ones first, then {@code fid}, then the properties by alias. */
    private static Object[] values(String[] names, Map<String, Object> given, DynamicObjectType type, Object objOrPk) {
        Object[] values = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            if (given != null && given.containsKey(names[i])) {
                values[i] = given.get(names[i]);
                continue;
            }
            if (!(objOrPk instanceof DynamicObject)) {
                values[i] = "fid".equals(names[i]) ? objOrPk : null;
                continue;
            }
            DynamicObject obj = (DynamicObject) objOrPk;
            values[i] = "fid".equals(names[i]) ? obj.getPkValue() : null;
            for (IDataEntityProperty prop : type.getProperties()) {
                if (names[i].equals(lower(prop.getAlias()))) {
                    Object value = obj.get(prop.getName());
                    values[i] = value == null && prop instanceof BasedataProp ? (Object) 0L : plain(value);
                }
            }
        }
        return values;
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value instanceof Character || value instanceof DynamicObjectCollection ? String.valueOf(value) : value;
    }

    /** A multi-language text by language; a plain text is in the request's language. */
    private static Map<String, String> texts(Object value) {
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        Map<String, String> texts = new HashMap<>();
        if (value != null) {
            texts.put(RequestContext.get().getLang().name(), value.toString());
        }
        return texts;
    }

    private static TreeSet<String> langs(DynamicObjectType type, DynamicObject obj) {
        TreeSet<String> langs = new TreeSet<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof MuliLangTextProp) {
                langs.addAll(texts(obj.get(prop.getName())).keySet());
            }
        }
        return langs;
    }

    private static String lower(String alias) {
        return alias == null ? null : alias.toLowerCase(Locale.ENGLISH);
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
