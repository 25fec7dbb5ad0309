// Stand-in for the platform's webject attribute helper: sets an object's ordinary attributes from name=value text through its setters.
package wt.adapter.attribute;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import wt.util.WTException;

public class AttributeHelper {

    /**
     * Calls the object's setter of each attribute (setName for "name") with the text converted to
     * the setter's parameter type (String, int, long, double, boolean and their wrappers); an
     * attribute without such a setter fails. The object is returned.
     */
    public Object assignValues(Object target, Hashtable values, Locale locale, Properties customProperties) throws WTException {
        for (Object o : values.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String name = (String) entry.getKey();
            String text = (String) entry.getValue();
            Method setter = setter(target.getClass(), "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
            if (setter == null) {
                throw new WTException("No attribute \"" + name + "\" to set on " + target.getClass().getName());
            }
            try {
                setter.invoke(target, convert(text, setter.getParameterTypes()[0]));
            } catch (Exception e) {
                throw new WTException(e);
            }
        }
        return target;
    }

    private static Method setter(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1) {
                return m;
            }
        }
        return null;
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        return text;
    }
}
