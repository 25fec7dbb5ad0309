// Stand-in for the platform's enumeration of EPM conflict error types.
package wt.epm.conflict;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class EPMErrorType implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, EPMErrorType> TYPES = new HashMap<String, EPMErrorType>();

    public static final EPMErrorType INVALID_ATTR_VALUE = toEPMErrorType("INVALID_ATTR_VALUE");

    public static final EPMErrorType ATTR_NOT_IN_SOFTTYPE = toEPMErrorType("ATTR_NOT_IN_SOFTTYPE");

    private final String value;

    private EPMErrorType(String value) {
        this.value = value;
    }

    /** The error type of the given name (one instance per name). */
    public static synchronized EPMErrorType toEPMErrorType(String value) {
        EPMErrorType type = TYPES.get(value);
        if (type == null) {
            TYPES.put(value, type = new EPMErrorType(value));
        }
        return type;
    }

    public String getStringValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
