// Stand-in for the platform: a query condition, tested against the stand-in store's rows.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Conditions joined in call order: {"and" or "or", QFilter}. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        boolean result = false;
        for (Object found : reach(row, property.split("\\."), 0, new ArrayList<>())) {
            result |= compare(found);
        }
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    public static boolean testAll(DynamicObject row, QFilter... filters) {
        return Arrays.stream(filters).allMatch(filter -> filter.test(row));
    }

    /** The values that the property path reaches, through references and entry rows. */
    private static List<Object> reach(Object node, String[] path, int index, List<Object> found) {
        if (node instanceof Collection) {
            for (Object row : (Collection<?>) node) {
                reach(row, path, index, found);
            }
        } else if (index == path.length || !(node instanceof DynamicObject)) {
            found.add(index == path.length ? node : null);
        } else {
            reach(((DynamicObject) node).get(path[index]), path, index + 1, found);
        }
        return found;
    }

    private boolean compare(Object found) {
        switch (cp) {
            case "=":
                return same(found, value);
            case "!=":
                return !same(found, value);
            case "in":
                Collection<?> list = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return list.stream().anyMatch(one -> same(found, one));
            case "<=":
                return order(found, value) != null && order(found, value) <= 0;
            case ">=":
                return order(found, value) != null && order(found, value) >= 0;
            // Only =, !=, in, <= and >= are known here, so any other operator, such as > or like,
            // throws, unlike the platform's QFilter, which accepts them.
            default:
                throw new IllegalArgumentException("QFilter: " + cp);
        }
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value;
    }

    private static boolean same(Object left, Object right) {
        Integer order = order(left, right);
        return order != null ? order == 0 : left == null && right == null;
    }

    private static Integer order(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return null;
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) right);
        }
        String leftText = left instanceof BigDecimal ? ((BigDecimal) left).toPlainString() : left.toString();
        String rightText = right instanceof BigDecimal ? ((BigDecimal) right).toPlainString() : right.toString();
        return leftText.compareTo(rightText);
    }
}
