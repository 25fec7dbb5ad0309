// Stand-in for the platform's kind of an EPM structure annotation (values in EPMStructureAnnotationTypeRB).
package wt.epm.annotation;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class EPMStructureAnnotationType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static EPMStructureAnnotationType toEPMStructureAnnotationType(String value) throws WTInvalidParameterException {
        return (EPMStructureAnnotationType) toEnumeratedType(value, valueSetOf(EPMStructureAnnotationType.class, null));
    }
}
