package wt.epm.attributes;

/**
 * The operations on the attributes of CAD documents that attribute access is checked for; the
 * values and their display texts are in EPMAttributeAccessOperationsRB.
 */
public class EPMAttributeAccessOperations extends _EPMAttributeAccessOperations {
    static final long serialVersionUID = 1L;

    /** Instances come only from the value set of the resource bundle. */
    protected EPMAttributeAccessOperations() {
    }
}
