package wt.epm;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The kind of CAD document: a part, an assembly, a drawing...
 * The values and their display texts are in EPMDocumentTypeRB.
 */
@GenAsEnumeratedType
public class EPMDocumentType extends _EPMDocumentType {
    static final long serialVersionUID = 1;

    /** Instances come only from the value set of the resource bundle. */
    protected EPMDocumentType() {
    }
}
