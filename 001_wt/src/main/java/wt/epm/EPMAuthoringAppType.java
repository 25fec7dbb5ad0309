package wt.epm;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The CAD application that authored an EPM object (Pro/ENGINEER, the ECAD tools, Arbortext...).
 * The values and their display texts are in EPMAuthoringAppTypeRB.
 */
@GenAsEnumeratedType
public class EPMAuthoringAppType extends _EPMAuthoringAppType {
    static final long serialVersionUID = 1;

    /** Instances come only from the value set of the resource bundle. */
    protected EPMAuthoringAppType() {
    }
}
