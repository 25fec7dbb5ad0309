package wt.epm;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The client application that owns an EPM object or runs the current request.
 * The values and their display texts are in EPMApplicationTypeRB.
 */
@GenAsEnumeratedType
public class EPMApplicationType extends _EPMApplicationType {
    static final long serialVersionUID = 1;

    /** Instances come only from the value set of the resource bundle. */
    protected EPMApplicationType() {
    }
}
