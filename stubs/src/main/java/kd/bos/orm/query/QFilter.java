/*
 * Holds one condition and an ordered list of and/or nests. test folds the nests left to right onto
 * the base result with no precedence, so a.or(b).and(c) means (a or b) and c. toString puts
 * brackets only around a nest that has nests of its own. A compare type is trimmed and lower-cased
 * when the filter is built, and an unknown one throws only when a record is tested.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's QFilter: "property compareType value" with and/or nests, evaluated
 * in memory on the data store's records. Compare types: =, !=, &lt;&gt;, &gt;, &gt;=, &lt;, &lt;=, in, not in,
 * is null, is not null. Numbers compare by value (a Long matches "12" stored as text), a reference
 * property by its id; a null property has a null value.
 */
public class QFilter {

    private final String property;
    private final String compareType;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.compareType = compareType.trim().toLowerCase();
        this.value = value;
    }

    // host setup: lets the host combine conditions, e.g. a date range (a and b)
    public QFilter and(QFilter other) {
        nests.add(new QFilterNest("and", other));
        return this;
    }

    public QFilter or(QFilter other) {
        nests.add(new QFilterNest("or", other));
        return this;
    }

    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (recursive) {
                result.addAll(nest.filter.getNests(true));
            }
        }
        return result;
    }

    public String getProperty() {
        return property;
    }

    /** E.g. {@code createtime >= '2024-01-01 00:00:00' and createtime <= '2024-03-01 00:00:00'}. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + compareType);
        if (value != null) {
            text.append(' ').append(items(value).map(item -> "'" + text(item) + "'")
                    .collect(Collectors.joining(",", isList(value) ? "(" : "", isList(value) ? ")" : "")));
        }
        for (QFilterNest nest : nests) {
            String other = nest.filter.toString();
            text.append(' ').append(nest.op).append(' ').append(nest.filter.nests.isEmpty() ? other : "(" + other + ")");
        }
        return text.toString();
    }

    // stand-in plumbing: whether a record matches this filter and its nests (used by the data store)
    public boolean test(DynamicObject record) {
        boolean result = property == null ? matches(null) : DataStore.values(record, property).stream().anyMatch(this::matches);
        for (QFilterNest nest : nests) {
            result = "and".equals(nest.op) ? result && nest.filter.test(record) : result || nest.filter.test(record);
        }
        return result;
    }

    private boolean matches(Object actual) {
        switch (compareType) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case ">":
                return actual != null && value != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && value != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && value != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && value != null && compare(actual, value) <= 0;
            case "in":
                return items(value).anyMatch(item -> same(actual, item));
            case "not in":
                return items(value).noneMatch(item -> same(actual, item));
            case "is null":
                return actual == null;
            case "is not null":
                return actual != null;
            default:
                throw new UnsupportedOperationException("QFilter compare type " + compareType);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return DataStore.toBoolean(a) == DataStore.toBoolean(b);
        }
        return compare(a, b) == 0;
    }

    private static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        // Numbers are compared only when one side is a Number: Long 12 against "12" gives 0, but
        // the strings "9" and "10" compare as text, so "9" sorts after "10".
        if ((a instanceof Number || b instanceof Number) && x != null && y != null) {
            return x.compareTo(y);
        }
        return text(a).compareTo(text(b));
    }

    private static BigDecimal number(Object o) {
        try {
            return o == null ? null : new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(Object o) {
        return o instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o) : String.valueOf(o);
    }

    private static boolean isList(Object o) {
        return o instanceof Collection || o instanceof Object[];
    }

    private static Stream<?> items(Object o) {
        return o instanceof Collection ? ((Collection<?>) o).stream()
                : o instanceof Object[] ? Arrays.stream((Object[]) o) : Stream.of(o);
    }

    /** One and/or part added to a filter. */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        @Override
        public String toString() {
            return op + " " + filter;
        }
    }
}
