// Stand-in for the platform's enumerated type: values read from a resource bundle ("KEY" = display text, optional "KEY.order", "KEY.defaultValue").
package wt.fc;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import wt.util.LocalizableMessage;
import wt.util.WTInvalidParameterException;

public abstract class EnumeratedType implements LocalizableMessage, Serializable, Comparable<EnumeratedType> {

    private static final long serialVersionUID = 1L;

    private static final int FRIEND = 0x5eed;

    private static final Map<Class<?>, EnumeratedType[]> DEFAULT_SETS = new ConcurrentHashMap<>();

    private String value;
    private String display;
    private int order;
    private boolean defaultValue;

    protected static void validateFriendship(int check) throws IllegalAccessException {
        if (check != FRIEND) {
            throw new IllegalAccessException("Enumerated type values come from their resource bundle only");
        }
    }

    /** Builds one value per bundle key through the factory, ordered by "KEY.order" then key. */
    protected static EnumeratedType[] instantiateSet(Method factory, String bundleName, Locale locale) throws Throwable {
        return instantiateSet(factory.getReturnType(), () -> factory.invoke(null, FRIEND), bundleName, locale);
    }

    private interface Maker {
        Object make() throws Throwable;
    }

    private static EnumeratedType[] instantiateSet(Class<?> type, Maker maker, String bundleName, Locale locale) throws Throwable {
        ResourceBundle rb = ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale);
        List<EnumeratedType> set = new ArrayList<>();
        for (Enumeration<String> keys = rb.getKeys(); keys.hasMoreElements();) {
            String key = keys.nextElement();
            if (key.indexOf('.') >= 0) {
                continue;
            }
            EnumeratedType t = (EnumeratedType) maker.make();
            t.value = key;
            t.display = rb.getString(key);
            t.order = rb.containsKey(key + ".order") ? Integer.parseInt(rb.getString(key + ".order").trim()) : 0;
            t.defaultValue = rb.containsKey(key + ".defaultValue") && Boolean.parseBoolean(rb.getString(key + ".defaultValue").trim());
            set.add(t);
        }
        Collections.sort(set);
        Object array = java.lang.reflect.Array.newInstance(type, set.size());
        for (int i = 0; i < set.size(); i++) {
            java.lang.reflect.Array.set(array, i, set.get(i));
        }
        return (EnumeratedType[]) array;
    }

    public static EnumeratedType toEnumeratedType(String value, EnumeratedType[] set) throws WTInvalidParameterException {
        if (value == null) {
            return null; // no value given: no value of the type
        }
        if (set != null) {
            for (EnumeratedType t : set) {
                if (t.value.equals(value)) {
                    return t;
                }
            }
        }
        throw new WTInvalidParameterException("Not a value of the enumerated type: " + value);
    }

    public static EnumeratedType defaultEnumeratedType(EnumeratedType[] set) {
        if (set != null) {
            for (EnumeratedType t : set) {
                if (t.defaultValue) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * The values of a stand-in enumerated type: the keys of the bundle named by its class name and
     * "RB", each made by its no-argument constructor; none when no bundle ships. The set of the
     * default locale (locale null) is built once.
     */
    protected static EnumeratedType[] valueSetOf(Class<? extends EnumeratedType> type, Locale locale) {
        EnumeratedType[] set = locale == null ? DEFAULT_SETS.get(type) : null;
        if (set == null) {
            try {
                Constructor<? extends EnumeratedType> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                set = instantiateSet(type, constructor::newInstance, type.getName() + "RB", locale);
            } catch (MissingResourceException e) {
                set = (EnumeratedType[]) java.lang.reflect.Array.newInstance(type, 0);
            } catch (Throwable e) {
                throw new ExceptionInInitializerError(e);
            }
            if (locale == null) {
                DEFAULT_SETS.put(type, set);
            }
        }
        return set;
    }

    protected EnumeratedType[] valueSet() {
        return valueSetOf(getClass(), null);
    }

    public EnumeratedType[] getValueSet() {
        return valueSet().clone();
    }

    protected EnumeratedType[] getLocaleSet(Locale locale) {
        return valueSetOf(getClass(), locale);
    }

    public String getDisplay() {
        return display;
    }

    /** The display text from the set built for the locale. */
    public String getDisplay(Locale locale) {
        EnumeratedType[] set = getLocaleSet(locale);
        if (set != null) {
            for (EnumeratedType t : set) {
                if (t.value.equals(value)) {
                    return t.display;
                }
            }
        }
        return display;
    }

    public String getLocalizedMessage(Locale locale) {
        return getDisplay(locale);
    }

    public int getOrder() {
        return order;
    }

    /** The class name and the value, read back by EnumeratedTypeUtil.toEnumeratedType. */
    public String getStringValue() {
        return getClass().getName() + "." + value;
    }

    /** By the order of the values, then by value. */
    public int compareTo(EnumeratedType other) {
        return order != other.order ? Integer.compare(order, other.order) : value.compareTo(other.value);
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((EnumeratedType) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }
}
