package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * Type of reference relationship that is CAD application neutral.
 * The values and their display texts are in EPMReferenceTypeRB.
 */
@GenAsEnumeratedType
public class EPMReferenceType extends _EPMReferenceType {
    static final long serialVersionUID = 1;

    /** A reference internal to the CAD model. */
    public static final EPMReferenceType INTERNAL = toEPMReferenceType("INTERNAL");

    /** Instances come only from the value set of the resource bundle. */
    protected EPMReferenceType() {
    }
}
