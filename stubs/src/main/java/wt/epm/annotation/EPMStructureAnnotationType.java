// Stand-in for the platform's kind of an EPM structure annotation (values in EPMStructureAnnotationTypeRB).
package wt.epm.annotation;

import java.lang.reflect.Method;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class EPMStructureAnnotationType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static EPMStructureAnnotationType newEPMStructureAnnotationType(int friendship) throws IllegalAccessException {
        validateFriendship(friendship);
        return new EPMStructureAnnotationType();
    }

    public static EPMStructureAnnotationType toEPMStructureAnnotationType(String value) throws WTInvalidParameterException {
        return (EPMStructureAnnotationType) toEnumeratedType(value, set(null));
    }

    private static EnumeratedType[] set(Locale locale) {
        try {
            Method factory = EPMStructureAnnotationType.class.getMethod("newEPMStructureAnnotationType", int.class);
            return instantiateSet(factory, "wt.epm.annotation.EPMStructureAnnotationTypeRB", locale);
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
