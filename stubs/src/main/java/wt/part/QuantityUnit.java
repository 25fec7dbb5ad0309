// Stand-in for the platform's unit of a usage quantity (values in QuantityUnitRB).
package wt.part;

import java.lang.reflect.Method;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class QuantityUnit extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /** Each. */
    public static final QuantityUnit EA = toQuantityUnit("ea");
    /** As needed. */
    public static final QuantityUnit AS_NEEDED = toQuantityUnit("as_needed");

    public static QuantityUnit newQuantityUnit(int friendship) throws IllegalAccessException {
        validateFriendship(friendship);
        return new QuantityUnit();
    }

    public static QuantityUnit toQuantityUnit(String value) throws WTInvalidParameterException {
        return (QuantityUnit) toEnumeratedType(value, set(null));
    }

    private static EnumeratedType[] set(Locale locale) {
        try {
            Method factory = QuantityUnit.class.getMethod("newQuantityUnit", int.class);
            return instantiateSet(factory, "wt.part.QuantityUnitRB", locale);
        } catch (Throwable e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected EnumeratedType[] valueSet() {
        return set(null);
    }

    public EnumeratedType[] getValueSet() {
        return set(null);
    }

    protected EnumeratedType[] getLocaleSet(Locale locale) {
        return set(locale);
    }
}
