// Stand-in for the platform's business database: DynamicObjects per entity number, kept in memory.
package kd.bos.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final Pattern AGGREGATE = Pattern.compile("(?i)(sum|count|max|min)\\((.+)\\)");

    private static Map<String, Map<Object, DynamicObject>> data = new HashMap<>();
    private static final List<DynamicObject> saved = new ArrayList<>();
    private static final List<String> deleted = new ArrayList<>();

    private MemoryStore() {
    }

    /** Empties the store, its journal and the databases. */
    public static synchronized void clear() {
        data = new HashMap<>();
        SqlStore.clear();
        clearJournal();
    }

    /** Forgets what was saved and deleted so far, keeping the data. */
    public static synchronized void clearJournal() {
        saved.clear();
        deleted.clear();
    }

    /** Every object saved since the last clear, as it was saved. */
    public static synchronized List<DynamicObject> getSaved() {
        return new ArrayList<>(saved);
    }

    /** {@code entity:id} of every object deleted since the last clear. */
    public static synchronized List<String> getDeleted() {
        return new ArrayList<>(deleted);
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return data.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /**
     * Saves {@code obj} under its entity: a new one (no id) gets an id, an existing one has the
     * given values merged over the stored ones; one read from the store gives only the values set
     * on it since (and its entries). The entity's tables get the saved object.
     */
    public static synchronized void save(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName();
        DynamicObject incoming = copy(obj);
        if (obj.getChanged() != null) {
            incoming.getValues().keySet().removeIf(k -> !"id".equals(k) && !obj.getChanged().contains(k)
                    && !(incoming.getValues().get(k) instanceof DynamicObjectCollection));
        }
        obj.markUnchanged();
        Object pk = key(incoming.getPkValue());
        if (pk == null || Long.valueOf(0L).equals(pk)) {
            pk = DB.genGlobalLongId();
            obj.set("id", pk);
            incoming.set("id", pk);
        }
        assignEntryIds(obj, incoming);
        DynamicObject stored = synced(entity).get(pk);
        DynamicObject merged = stored == null ? new DynamicObject(new DynamicObjectType(entity)) : copy(stored);
        // A reference set as <prop>_id sets <prop>, when its entity is known.
        for (String k : new ArrayList<>(incoming.getValues().keySet())) {
            String prop = k.endsWith("_id") ? k.substring(0, k.length() - 3) : null;
            String ref = prop == null ? null : refEntity(entity, prop, merged.getValues().get(prop));
            if (ref != null) {
                incoming.set(prop, refValue(ref, incoming.getValues().remove(k)));
            }
        }
        // A described base-data property set by its id refers to that row.
        for (Map.Entry<String, Object> e : incoming.getValues().entrySet()) {
            String base = EntityMetadataCache.getDataEntityType(entity).getBaseEntity(e.getKey());
            if (base != null && !(e.getValue() instanceof DynamicObject)) {
                e.setValue(refValue(base, e.getValue()));
            }
        }
        for (Map.Entry<String, Object> e : incoming.getValues().entrySet()) {
            Object old = merged.getValues().get(e.getKey());
            Object value = e.getValue();
            // An empty id (0) clears a reference.
            if (old instanceof DynamicObject && isEmptyId(value)) {
                merged.set(e.getKey(), null);
                continue;
            }
            // A reference set by its id keeps pointing at the same entity.
            if (old instanceof DynamicObject && value != null && !(value instanceof DynamicObject)) {
                String refEntity = ((DynamicObject) old).getDataEntityType().getName();
                DynamicObject ref = find(refEntity, value);
                if (ref == null) {
                    ref = new DynamicObject(new DynamicObjectType(refEntity));
                    ref.set("id", value);
                }
                value = ref;
            }
            merged.set(e.getKey(), value);
        }
        merged.set("id", pk);
        // An empty text field is stored as an empty text.
        merged.getValues().replaceAll((k, v) -> v == null
                && "text".equals(EntityMetadataCache.getDataEntityType(entity).getPropertyType(k)) ? "" : v);
        table(entity).put(pk, merged);
        SqlStore.write(entity, merged);
        saved.add(copy(merged));
    }

    private static void assignEntryIds(DynamicObject original, DynamicObject incoming) {
        for (Map.Entry<String, Object> e : incoming.getValues().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) original.get(e.getKey());
                DynamicObjectCollection target = (DynamicObjectCollection) e.getValue();
                for (int i = 0; i < target.size(); i++) {
                    if (target.get(i).getPkValue() == null) {
                        long id = DB.genGlobalLongId();
                        target.get(i).set("id", id);
                        source.get(i).set("id", id);
                    }
                }
            }
        }
    }

    /** The entity a reference property points at: from the metadata, else from the reference held. */
    private static String refEntity(String entity, String prop, Object held) {
        String base = EntityMetadataCache.getDataEntityType(entity).getBaseEntity(prop);
        return base != null || !(held instanceof DynamicObject) ? base
                : ((DynamicObject) held).getDataEntityType().getName();
    }

    /** A reference to row {@code id} of {@code refEntity}; null for an empty id. */
    static DynamicObject refValue(String refEntity, Object id) {
        if (id instanceof DynamicObject || isEmptyId(id)) {
            return id instanceof DynamicObject ? (DynamicObject) id : null;
        }
        DynamicObject ref = find(refEntity, id);
        if (ref == null) {
            ref = new DynamicObject(new DynamicObjectType(refEntity));
            ref.set("id", id);
        }
        return ref;
    }

    static boolean isEmptyId(Object id) {
        return id == null || "".equals(id) || Long.valueOf(0L).equals(key(id));
    }

    /** Base-data references read as the referenced rows are now (two levels deep). */
    private static DynamicObject resolve(String entity, DynamicObject obj, int depth) {
        if (depth > 0) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
                String base = e.getValue() instanceof DynamicObject ? type.getBaseEntity(e.getKey()) : null;
                DynamicObject row = base == null ? null
                        : table(base).get(key(((DynamicObject) e.getValue()).getPkValue()));
                if (row != null) {
                    e.setValue(resolve(base, copy(row), depth - 1));
                }
                // An entry's base-data field ("<entry>.<prop>" in the description), held as a reference or its id.
                if (e.getValue() instanceof DynamicObjectCollection) {
                    for (DynamicObject entryRow : (DynamicObjectCollection) e.getValue()) {
                        for (Map.Entry<String, Object> f : entryRow.getValues().entrySet()) {
                            String entryBase = type.getBaseEntity(e.getKey() + '.' + f.getKey());
                            Object id = f.getValue() instanceof DynamicObject ? ((DynamicObject) f.getValue()).getPkValue() : f.getValue();
                            DynamicObject ref = entryBase == null || id == null ? null : table(entryBase).get(key(id));
                            if (ref != null) {
                                f.setValue(resolve(entryBase, copy(ref), depth - 1));
                            }
                        }
                    }
                }
            }
        }
        return obj;
    }

    /** Removes the object {@code pk} of {@code entity}; true if it was there. */
    public static synchronized boolean delete(String entity, Object pk) {
        boolean removed = synced(entity).remove(key(pk)) != null;
        if (removed) {
            SqlStore.remove(entity, pk);
            deleted.add(entity + ':' + pk);
        }
        return removed;
    }

    /** A copy of the stored object, or null. */
    public static synchronized DynamicObject find(String entity, Object pk) {
        DynamicObject obj = synced(entity).get(key(pk));
        return obj == null ? null : loaded(resolve(entity, copy(obj), 2));
    }

    private static DynamicObject loaded(DynamicObject obj) {
        obj.markUnchanged();
        return obj;
    }

    /** The stored objects of {@code entity}, after what SQL wrote into its tables. */
    private static Map<Object, DynamicObject> synced(String entity) {
        SqlStore.read(entity, table(entity));
        return table(entity);
    }

    /** Copies of the objects of {@code entity} that meet {@code filters}, in {@code orderBy} order. */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : synced(entity).values()) {
            // A filter through a reference sees the referenced row.
            DynamicObject resolved = resolve(entity, copy(obj), 2);
            if (QFilter.matchAll(filters, resolved)) {
                result.add(loaded(resolved));
            }
        }
        sort(result, orderBy);
        return top >= 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /**
     * Flat rows of the selected fields ({@code path}, {@code path as alias}, {@code path alias},
     * {@code sum(path) alias}); a path through an entry gives a row per entry row, and
     * aggregates group the rows by the plain fields.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        List<String[]> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] words = field.trim().split("\\s+");
            String path = words[0];
            String alias = words.length > 1 ? words[words.length - 1] : path;
            Matcher m = AGGREGATE.matcher(path);
            fields.add(m.matches() ? new String[] {m.group(2), alias, m.group(1).toLowerCase()}
                    : new String[] {path, alias, null});
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject obj : load(entity, filters, orderBy, -1)) {
            String entry = entryOf(obj, fields);
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry != null) {
                entryRows.addAll((DynamicObjectCollection) obj.get(entry));
            }
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            for (DynamicObject entryRow : entryRows) {
                // A filter on the entry's fields keeps only the entry rows that meet it.
                if (entryRow != null && !entry.contains(".") && !matchesWithEntry(obj, entry, entryRow, filters)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (String[] f : fields) {
                    Object value = entry != null && f[0].startsWith(entry + '.')
                            ? entryRow == null ? null : first(entryRow, f[0].substring(entry.length() + 1))
                            : first(obj, f[0]);
                    // An empty base-data reference reads as id 0.
                    row.set(f[1], value == null && type.getBaseEntity(f[0].replaceAll("\\.id$", "")) != null ? 0L : value);
                }
                rows.add(row);
            }
        }
        if (fields.stream().anyMatch(f -> f[2] != null)) {
            rows = aggregate(rows, fields, rowType);
            sort(rows, orderBy);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        result.addAll(top >= 0 && rows.size() > top ? rows.subList(0, top) : rows);
        return result;
    }

    private static String entryOf(DynamicObject obj, List<String[]> fields) {
        for (String[] f : fields) {
            String[] segments = f[0].split("\\.");
            Object current = obj;
            StringBuilder prefix = new StringBuilder();
            for (int i = 0; i < segments.length - 1 && current instanceof DynamicObject; i++) {
                prefix.append(i == 0 ? "" : ".").append(segments[i]);
                current = ((DynamicObject) current).get(segments[i]);
                if (current instanceof DynamicObjectCollection) {
                    return prefix.toString();
                }
            }
        }
        return null;
    }

    private static Object first(DynamicObject obj, String path) {
        List<Object> values = QFilter.values(obj, path);
        Object value = values.isEmpty() ? null : values.get(0);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value;
    }

    private static List<DynamicObject> aggregate(List<DynamicObject> rows, List<String[]> fields,
            DynamicObjectType rowType) {
        Map<List<Object>, DynamicObject> groups = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            List<Object> groupKey = new ArrayList<>();
            for (String[] f : fields) {
                if (f[2] == null) {
                    groupKey.add(row.get(f[1]));
                }
            }
            DynamicObject group = groups.get(groupKey);
            if (group == null) {
                group = new DynamicObject(rowType);
                for (String[] f : fields) {
                    group.set(f[1], "count".equals(f[2]) ? 0L : f[2] == null ? row.get(f[1]) : null);
                }
                groups.put(groupKey, group);
            }
            for (String[] f : fields) {
                Object value = row.get(f[1]);
                Object acc = group.get(f[1]);
                if ("count".equals(f[2])) {
                    group.set(f[1], (Long) acc + (value == null ? 0 : 1));
                } else if ("sum".equals(f[2]) && value != null) {
                    group.set(f[1], new BigDecimal(value.toString())
                            .add(acc == null ? BigDecimal.ZERO : (BigDecimal) acc));
                } else if (f[2] != null && value != null && (acc == null
                        || QFilter.compare(QFilter.normalize(value), QFilter.normalize(acc)) * ("max".equals(f[2]) ? 1 : -1) > 0)) {
                    group.set(f[1], value);
                }
            }
        }
        if (groups.isEmpty() && fields.stream().allMatch(f -> f[2] != null)) {
            DynamicObject empty = new DynamicObject(rowType);
            fields.forEach(f -> empty.set(f[1], "count".equals(f[2]) ? 0L : null));
            groups.put(new ArrayList<>(), empty);
        }
        return new ArrayList<>(groups.values());
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> c = (a, b) -> {
                Object x = QFilter.normalize(a.get(words[0]));
                Object y = QFilter.normalize(b.get(words[0]));
                int r = x == null ? (y == null ? 0 : -1) : y == null ? 1 : QFilter.compare(x, y);
                return desc ? -r : r;
            };
            order = order == null ? c : order.thenComparing(c);
        }
        rows.sort(order);
    }

    /** The stored tables as they are now, for a transaction to roll back to. */
    public static synchronized Map<String, Map<Object, DynamicObject>> snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new HashMap<>();
        data.forEach((entity, table) -> copy.put(entity, new LinkedHashMap<>(table)));
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Object, DynamicObject>> snapshot) {
        Map<String, Map<Object, DynamicObject>> undone = data;
        data = snapshot;
        undone.keySet().forEach(entity -> SqlStore.rewrite(entity, table(entity).values()));
    }

    /** Ids compare by value: every whole number is kept as a Long. */
    static Object key(Object pk) {
        return pk instanceof Number && !(pk instanceof BigDecimal) ? ((Number) pk).longValue()
                : pk instanceof String && ((String) pk).matches("-?\\d{1,18}") ? Long.valueOf((String) pk) : pk;
    }

    /** A deep copy: entries and references are copied too. */
    public static DynamicObject copy(DynamicObject obj) {
        DynamicObject copy = new DynamicObject(obj.getDataEntityType());
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            copy.set(e.getKey(), copyValue(e.getValue(), copy));
        }
        return copy;
    }

    private static Object copyValue(Object value, DynamicObject parent) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection target = new DynamicObjectCollection(source.getDynamicObjectType(), parent);
            source.forEach(item -> target.add(copy(item)));
            return target;
        }
        if (value instanceof LocaleString) {
            LocaleString target = new LocaleString();
            target.putAll((LocaleString) value);
            return target;
        }
        return value;
    }

    private static boolean matchesWithEntry(DynamicObject obj, String entry, DynamicObject entryRow, QFilter[] filters) {
        Object rows = obj.get(entry);
        DynamicObjectCollection one = new DynamicObjectCollection(entryRow.getDataEntityType(), obj);
        one.add(entryRow);
        obj.set(entry, one);
        boolean match = QFilter.matchAll(filters, obj);
        obj.set(entry, rows);
        return match;
    }

    /** The entity numbers that have a table in the store. */
    public static synchronized List<String> entities() {
        return new ArrayList<>(data.keySet());
    }
}
