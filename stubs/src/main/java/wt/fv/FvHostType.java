// Stand-in for the platform's kind of file vault host: a plain node or a cluster node (values in FvHostTypeRB).
package wt.fv;

import java.lang.reflect.Method;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class FvHostType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final FvHostType NODE = value("NODE");
    public static final FvHostType CLUSTER_NODE = value("CLUSTER_NODE");

    public static FvHostType newFvHostType(int friendship) throws IllegalAccessException {
        validateFriendship(friendship);
        return new FvHostType();
    }

    public static FvHostType toFvHostType(String value) throws WTInvalidParameterException {
        return (FvHostType) toEnumeratedType(value, set(null));
    }

    private static FvHostType value(String value) {
        try {
            return toFvHostType(value);
        } catch (WTInvalidParameterException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static EnumeratedType[] set(Locale locale) {
        try {
            Method factory = FvHostType.class.getMethod("newFvHostType", int.class);
            return instantiateSet(factory, "wt.fv.FvHostTypeRB", locale);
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
