// Stand-in for the platform's data of an add-matching annotation.
package wt.epm.annotation;

import wt.fc.WTObject;

public class EPMStructAnnotationAddMatchingData extends WTObject implements EPMStructureAnnotationData {

    private static final long serialVersionUID = 1L;
}
