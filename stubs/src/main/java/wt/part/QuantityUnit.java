// Stand-in for the platform's unit of a usage quantity (values in QuantityUnitRB).
package wt.part;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class QuantityUnit extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /** Each. */
    public static final QuantityUnit EA = toQuantityUnit("ea");

    /** As needed. */
    public static final QuantityUnit AS_NEEDED = toQuantityUnit("as_needed");

    public static QuantityUnit toQuantityUnit(String value) throws WTInvalidParameterException {
        return (QuantityUnit) toEnumeratedType(value, valueSetOf(QuantityUnit.class, null));
    }
}
