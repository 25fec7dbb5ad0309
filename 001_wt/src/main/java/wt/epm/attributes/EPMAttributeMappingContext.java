package wt.epm.attributes;

/**
 * The contexts in which the attributes of CAD documents are mapped; the values and their display
 * texts are in EPMAttributeMappingContextRB.
 */
public class EPMAttributeMappingContext extends _EPMAttributeMappingContext {
    static final long serialVersionUID = 1L;

    /** Instances come only from the value set of the resource bundle. */
    protected EPMAttributeMappingContext() {
    }
}
