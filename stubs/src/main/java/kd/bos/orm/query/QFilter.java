// Stand-in for the platform's QFilter: a condition tree evaluated in memory against DynamicObjects.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter {

    private static final Pattern TERM = Pattern.compile("\\s*(\\S+?)\\s*(>=|<=|!=|<>|=|>|<|like|in)\\s*\\?\\s*",
            Pattern.CASE_INSENSITIVE);

    private final String property;
    private final String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    /**
     * A filter from text: {@code 1=1}, or terms {@code field op ?} joined by {@code and} / {@code or},
     * the {@code ?} taking the params in order.
     */
    public static QFilter of(String expression, Object... params) {
        String[] parts = expression.trim().split("(?i)\\s+(?=(and|or)\\s)");
        QFilter root = null;
        int param = 0;
        for (String part : parts) {
            String op = "and";
            String term = part.trim();
            if (root != null) {
                op = term.substring(0, term.indexOf(' ')).toLowerCase();
                term = term.substring(op.length()).trim();
            }
            QFilter filter;
            if (term.replace(" ", "").equals("1=1")) {
                filter = new QFilter("1", "=", 1);
            } else {
                Matcher m = TERM.matcher(term);
                if (!m.matches()) {
                    throw new IllegalArgumentException("Unsupported filter: " + expression);
                }
                filter = new QFilter(m.group(1), m.group(2), params[param++]);
            }
            if (root == null) {
                root = filter;
            } else {
                root.nests.add(new QFilterNest(op, filter));
            }
        }
        return root;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The nested filters; with {@code deep}, the nests of nested filters too. */
    public List<QFilterNest> getNests(boolean deep) {
        if (!deep) {
            return Collections.unmodifiableList(nests);
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.getFilter().getNests(true));
        }
        return all;
    }

    /** Whether every filter of {@code filters} (null ones ignored) matches {@code obj}. */
    public static boolean matchAll(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.match(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether {@code obj} meets this filter and its nests, taken left to right. */
    public boolean match(DynamicObject obj) {
        boolean result = matchSelf(obj);
        for (QFilterNest nest : nests) {
            result = "or".equals(nest.op) ? result || nest.filter.match(obj) : result && nest.filter.match(obj);
        }
        return result;
    }

    private boolean matchSelf(DynamicObject obj) {
        if ("1".equals(property)) {
            return true;
        }
        for (Object candidate : values(obj, property)) {
            if (test(normalize(candidate))) {
                return true;
            }
        }
        return false;
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "is null":
                return actual == null;
            case "is not null":
                return actual != null;
            case "in":
                return actual != null && asList(value).stream().anyMatch(v -> compare(actual, normalize(v)) == 0);
            case "not in":
                return actual != null && asList(value).stream().noneMatch(v -> compare(actual, normalize(v)) == 0);
            case "like":
                return actual != null && actual.toString().matches(
                        Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            default:
                Object expected = normalize(value);
                if (actual == null || expected == null) {
                    return false;
                }
                int c = compare(actual, expected);
                switch (cp) {
                    case "=":
                        return c == 0;
                    case "!=":
                    case "<>":
                        return c != 0;
                    case ">":
                        return c > 0;
                    case ">=":
                        return c >= 0;
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    default:
                        throw new IllegalArgumentException("Unsupported compare: " + cp);
                }
        }
    }

    /** The values at a dotted path; a path through a collection gives one value per element. */
    public static List<Object> values(Object from, String path) {
        List<Object> current = Collections.singletonList(from);
        for (String segment : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o instanceof DynamicObjectCollection) {
                    for (DynamicObject item : (DynamicObjectCollection) o) {
                        next.add(item.get(segment));
                    }
                } else if (o instanceof DynamicObject) {
                    next.add(((DynamicObject) o).get(segment));
                }
            }
            current = next;
        }
        List<Object> result = new ArrayList<>();
        for (Object o : current) {
            if (o instanceof DynamicObjectCollection) {
                result.addAll((DynamicObjectCollection) o);
            } else {
                result.add(o);
            }
        }
        return result;
    }

    /** A stored value in the form it is compared in: a reference by its id, a flag as "1"/"0". */
    public static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    /** Numbers compare by value when either side is a number, anything else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static List<Object> asList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    private static String literal(Object v) {
        if (v instanceof Boolean) {
            return v.toString();
        }
        Object n = normalize(v);
        return n instanceof Number ? n.toString() : "'" + String.valueOf(n).replace("'", "''") + "'";
    }

    /** SQL-like text of this filter, as a DataSet filter takes it. */
    @Override
    public String toString() {
        String self;
        if ("1".equals(property)) {
            self = "1 = 1";
        } else if (cp.startsWith("is")) {
            self = property + ' ' + cp;
        } else if (cp.endsWith("in")) {
            self = property + ' ' + cp + " (" + asList(value).stream().map(QFilter::literal)
                    .collect(Collectors.joining(", ")) + ')';
        } else {
            self = property + ' ' + cp + ' ' + literal(value);
        }
        if (nests.isEmpty()) {
            return self;
        }
        StringBuilder sb = new StringBuilder("(").append(self).append(')');
        for (QFilterNest nest : nests) {
            sb.insert(0, '(').append(' ').append(nest.op.toUpperCase()).append(" (").append(nest.filter).append("))");
        }
        return sb.toString();
    }

    /** A filter joined to another by and / or. */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
