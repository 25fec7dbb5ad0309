package wt.epm.util;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

import wt.conflict.ResolutionType;

/**
 * The resolutions of the overridable conflicts of CAD workspace operations (EPMConflictType). The
 * values and their display texts are in EPMResolutionTypeRB.
 */
@GenAsEnumeratedType(superClass = ResolutionType.class)
public class EPMResolutionType extends _EPMResolutionType {
    static final long serialVersionUID = 1;

    public static final EPMResolutionType ALLOW_NONLATEST_ITERATION_CHECKOUT = toEPMResolutionType("ALLOW_NONLATEST_ITERATION_CHECKOUT");
    public static final EPMResolutionType ADD_LATEST_COMPATIBLE_TO_WS = toEPMResolutionType("ADD_LATEST_COMPATIBLE_TO_WS");
    public static final EPMResolutionType WORKSPACE_SUBSTITUTE_EXISTING_OBJECT = toEPMResolutionType("WORKSPACE_SUBSTITUTE_EXISTING_OBJECT");
    public static final EPMResolutionType MERGE_INTO_NONCOMPATIBLE_FT = toEPMResolutionType("MERGE_INTO_NONCOMPATIBLE_FT");
    public static final EPMResolutionType FIND_MODEL_FOR_DRAWING = toEPMResolutionType("FIND_MODEL_FOR_DRAWING");
    public static final EPMResolutionType DO_NOT_ADD_TO_WS = toEPMResolutionType("DO_NOT_ADD_TO_WS");
    public static final EPMResolutionType DISCARD_WTPART_CHANGES = toEPMResolutionType("DISCARD_WTPART_CHANGES");

    /** Instances come only from the value set of the resource bundle. */
    protected EPMResolutionType() {
    }
}
