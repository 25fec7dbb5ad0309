package wt.epm;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * A finer kind of CAD document within its document type.
 * The values and their display texts are in EPMDocSubTypeRB.
 */
@GenAsEnumeratedType
public class EPMDocSubType extends _EPMDocSubType {
    static final long serialVersionUID = 1;

    /** Instances come only from the value set of the resource bundle. */
    protected EPMDocSubType() {
    }
}
