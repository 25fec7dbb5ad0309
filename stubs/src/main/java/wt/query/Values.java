// Stand-in for the platform's query value reading: attribute paths of stored objects, comparisons, LIKE.
package wt.query;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;

import wt.fc.EnumeratedType;

public final class Values {

    private Values() {
    }

    /** Follows a dotted path (a ">" steps into a referenced object, as in "master>number") through getters (get/is), dropping a leading "the" (thePersistInfo), then fields. */
    public static Object attribute(Object target, String path) throws QueryException {
        Object value = target;
        for (String segment : path.split("[.>]")) {
            if (value == null) {
                return null;
            }
            value = step(value, segment);
        }
        return value;
    }

    private static Object step(Object target, String segment) throws QueryException {
        String name = segment;
        if (name.startsWith("the") && name.length() > 3 && Character.isUpperCase(name.charAt(3))) {
            name = Character.toLowerCase(name.charAt(3)) + name.substring(4);
        }
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String getter : new String[] { "get" + cap, "is" + cap }) {
            try {
                Method m = target.getClass().getMethod(getter);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (InvocationTargetException e) {
                throw new QueryException(e.getCause());
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new QueryException(e);
            }
        }
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (String n : new String[] { segment, name }) {
                try {
                    Field f = c.getDeclaredField(n);
                    f.setAccessible(true);
                    return f.get(target);
                } catch (NoSuchFieldException e) {
                    // look further up
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new QueryException(e);
                }
            }
        }
        throw new QueryException("No attribute " + segment + " on " + target.getClass().getName());
    }

    /** A comparable form: numbers as BigDecimal, dates as millis, enumerated types by value, booleans, else strings. */
    static Comparable normal(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return v instanceof Double || v instanceof Float ? BigDecimal.valueOf(((Number) v).doubleValue())
                    : BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof EnumeratedType) {
            return v.toString();
        }
        if (v instanceof Enum) {
            return ((Enum) v).name();
        }
        return v.toString();
    }

    static int compare(Object a, Object b, boolean caseSensitive) {
        Comparable x = normal(a);
        Comparable y = normal(b);
        if (x instanceof BigDecimal && y instanceof String && isNumber((String) y)) {
            y = new BigDecimal(((String) y).trim());
        } else if (x instanceof String && y instanceof BigDecimal && isNumber((String) x)) {
            x = new BigDecimal(((String) x).trim());
        } else if (x instanceof Boolean && y instanceof String) {
            y = Boolean.valueOf((String) y);
        } else if (x.getClass() != y.getClass()) {
            x = x.toString();
            y = y.toString();
        }
        if (!caseSensitive && x instanceof String) {
            return ((String) x).compareToIgnoreCase((String) y);
        }
        return x.compareTo(y);
    }

    private static boolean isNumber(String s) {
        try {
            new BigDecimal(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** SQL LIKE: % any run, _ one character. */
    static boolean like(Object value, Object pattern, boolean caseSensitive) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toString().toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(re.toString(),
                caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL);
        return p.matcher(value.toString()).matches();
    }
}
