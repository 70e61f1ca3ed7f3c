// Stand-in for the host platform: a filter on stored records, evaluated in memory.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>();
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter or(String property, String cp, Object value) {
        ors.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /** (this or each or-part) and each and-part. */
    public boolean test(DynamicObject row) {
        return testAll(new QFilter[]{this}, row);
    }

    private boolean test(DynamicObject row, Map<Object, Object> joined) {
        boolean match = resolve(row, property, joined).stream().anyMatch(v -> compare(v, value));
        for (QFilter or : ors) {
            match = match || or.test(row, joined);
        }
        return match && ands.stream().allMatch(f -> f.test(row, joined));
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        return filters == null || join(filters, row, new IdentityHashMap<>());
    }

    /** An entry that a filter reaches is joined: all conditions must hold on one and the same entry row. */
    private static boolean join(QFilter[] filters, DynamicObject row, Map<Object, Object> joined) {
        for (Map.Entry<String, Object> field : row.getDataStorage().entrySet()) {
            Object entry = field.getValue();
            if (entry instanceof Collection && ((Collection<?>) entry).size() > 1 && !joined.containsKey(entry)
                    && Arrays.stream(filters).anyMatch(f -> f != null && f.reaches(field.getKey() + "."))) {
                for (Object entryRow : (Collection<?>) entry) {
                    joined.put(entry, entryRow);
                    if (join(filters, row, joined)) {
                        return true;
                    }
                }
                joined.remove(entry);
                return false;
            }
        }
        return Arrays.stream(filters).allMatch(f -> f == null || f.test(row, joined));
    }

    private boolean reaches(String prefix) {
        return property.startsWith(prefix) || ors.stream().anyMatch(f -> f.reaches(prefix)) || ands.stream().anyMatch(f -> f.reaches(prefix));
    }

    /** The values a path reaches: through basedata records and through every row of an entry, or its joined row. */
    private static List<Object> resolve(Object current, String path, Map<Object, Object> joined) {
        if (!(current instanceof DynamicObject)) {
            return Collections.singletonList(null);
        }
        DynamicObject object = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot < 0 || object.getDataStorage().containsKey(path)) {
            Object value = object.get(path);
            String fieldType = object.getDataEntityType().getFieldType(path);
            // An empty basedata field is id 0, as the database keeps it.
            boolean empty = value == null && fieldType != null && fieldType.startsWith("basedata:");
            return Collections.singletonList(empty ? 0L : value);
        }
        Object head = object.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof Collection) {
            List<Object> values = new ArrayList<>();
            for (Object row : joined.containsKey(head) ? Collections.singletonList(joined.get(head)) : (Collection<?>) head) {
                values.addAll(resolve(row, rest, joined));
            }
            return values;
        }
        return resolve(head, rest, joined);
    }

    private boolean compare(Object actual, Object expected) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        if ("is null".equals(cp)) {
            return actual == null;
        }
        if ("in".equals(cp)) {
            Collection<?> options = expected instanceof Collection ? (Collection<?>) expected : Arrays.asList((Object[]) expected);
            Object a = actual;
            return options.stream().anyMatch(o -> Integer.valueOf(0).equals(order(a, o)));
        }
        Integer order = order(actual, expected);
        if (order == null) {
            return false;
        }
        switch (cp) {
            case "=":
                return order == 0;
            case "!=":
                return order != 0;
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            // Any operator not handled above, such as like or not in, is refused here, though the
            // platform's filter supports them.
            default:
                throw new IllegalArgumentException("unknown compare: " + cp);
        }
    }

    /** Numbers and numeric strings by value, dates by time, the rest as text; null when unordered. */
    static Integer order(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Number || b instanceof Number || a instanceof Date || b instanceof Date) {
            return a.toString().equals(b.toString()) ? 0 : null;
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String && ((String) o).matches("[+-]?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) o);
        }
        return null;
    }
}
