package wt.configuration;

/**
 * The serial numbered instance (and amount) a path occurrence has in a context.
 */
public class SerialNumberMapping extends _SerialNumberMapping {

    static final long serialVersionUID = 1L;

    /** The type and the number of the master it is an iteration of. */
    public String getIdentity() {
        return getType() + " " + (getMaster() == null ? "" : getMaster().getNumber());
    }

    /** Its serializedInstance, context, occ are required. */
    public void checkAttributes() throws wt.fc.InvalidAttributeException {
        if (getSerializedInstanceReference() == null || getContextReference() == null || getOccReference() == null)
            throw new wt.fc.InvalidAttributeException(CLASSNAME + ": serializedInstance, context, occ must be set");
    }
}
