package wt.epm.util;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

import wt.conflict.ConflictType;

/**
 * The kinds of overridable conflicts of CAD workspace operations. The values and their display
 * texts are in EPMConflictTypeRB.
 */
@GenAsEnumeratedType(superClass = ConflictType.class)
public class EPMConflictType extends _EPMConflictType {
    static final long serialVersionUID = 1;

    public static final EPMConflictType NONLATEST_ITERATION_CHECKOUT = toEPMConflictType("NONLATEST_ITERATION_CHECKOUT");
    public static final EPMConflictType MORE_THAN_ONE_COMPATIBLE_FT = toEPMConflictType("MORE_THAN_ONE_COMPATIBLE_FT");
    public static final EPMConflictType WORKASPACE_ADD_EXISTING_OBJECT = toEPMConflictType("WORKASPACE_ADD_EXISTING_OBJECT");
    public static final EPMConflictType NONCOMPATIBLE_FT_IN_WORKASPACE = toEPMConflictType("NONCOMPATIBLE_FT_IN_WORKASPACE");
    public static final EPMConflictType CHECKIN_DRAWING_WITHOUT_MODEL = toEPMConflictType("CHECKIN_DRAWING_WITHOUT_MODEL");
    public static final EPMConflictType UNCHECKOUT_FT_INCOMPATIBILITY = toEPMConflictType("UNCHECKOUT_FT_INCOMPATIBILITY");
    public static final EPMConflictType RESTORE_FRAME_WITH_WTPART = toEPMConflictType("RESTORE_FRAME_WITH_WTPART");

    /** Instances come only from the value set of the resource bundle. */
    protected EPMConflictType() {
    }
}
