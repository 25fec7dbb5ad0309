// Stand-in for the platform's helper that turns an enumerated type's string value back into the value.
package wt.fc;

import java.lang.reflect.InvocationTargetException;

import wt.util.WTInvalidParameterException;

public final class EnumeratedTypeUtil {

    private EnumeratedTypeUtil() {
    }

    /** Reads "classname.VALUE" (see EnumeratedType.getStringValue) through the class's static to&lt;Name&gt;(String). */
    public static EnumeratedType toEnumeratedType(String stringValue) throws WTInvalidParameterException {
        if (stringValue == null) {
            return null;
        }
        int dot = stringValue.lastIndexOf('.');
        try {
            Class<?> c = Class.forName(stringValue.substring(0, Math.max(dot, 0)));
            return (EnumeratedType) c.getMethod("to" + c.getSimpleName(), String.class).invoke(null, stringValue.substring(dot + 1));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new WTInvalidParameterException(e.getCause(), null, stringValue, null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new WTInvalidParameterException(e, null, stringValue, null);
        }
    }
}
