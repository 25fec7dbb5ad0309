package wt.configuration;

/**
 * The iteration (pathOverride) a path occurrence has in a configuration in place of the one the
 * configuration holds for its master.
 */
public class BaselineConfigurationOverride extends _BaselineConfigurationOverride {

    static final long serialVersionUID = 1L;

    /** The type and the number of the master it is an iteration of. */
    public String getIdentity() {
        return getType() + " " + (getMaster() == null ? "" : getMaster().getNumber());
    }

    /** Its pathOverride, context, occ are required. */
    public void checkAttributes() throws wt.fc.InvalidAttributeException {
        if (getPathOverrideReference() == null || getContextReference() == null || getOccReference() == null)
            throw new wt.fc.InvalidAttributeException(CLASSNAME + ": pathOverride, context, occ must be set");
    }
}
