/*
 * Gives static access to the EPMIDSpaceManager service, looked up once from ServiceFactory when
 * the class loads. It also reports whether an ID space container refresh is flagged in the current
 * method context. Its externalized form is only a version long, and reading rejects any other
 * version.
 */
package wt.epm.structure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.method.MethodContext;
import wt.services.ServiceFactory;

public class EPMIDSpaceHelper implements Externalizable {
    private static final String CLASSNAME = EPMIDSpaceHelper.class.getName();

    /**
     * This is the MethodContext key whose Boolean value marks a container refresh as in progress;
     * isContainerRefreshInProgress reads it.
     */
    static final String IDSPACECONTAINER_REFRESH_IN_PROGRESS = "wt.epm.structure.EPMIDSpaceHelper.IDSPACECONTAINER_REFRESH_IN_PROGRESS";

    /**
     * Cache for the ID space manager.
     */
    public final static EPMIDSpaceManager manager;

    /**
     * The serializable version UID field.
     */
    static final long serialVersionUID = 1;
    /**
     * The externalization version written by writeExternal.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
        long externalizationVersionUID = input.readLong();

        // A matching version has no further fields to read. Any other value throws
        // InvalidClassException, with both version numbers in the message.
        if (externalizationVersionUID == EXTERNALIZATION_VERSION_UID) {

        } else {
            throw new InvalidClassException(
                CLASSNAME,
                (new StringBuilder())
                    .append("Local class not compatible: stream classdesc externalizationVersionUID=")
                    .append(externalizationVersionUID)
                    .append(" local class externalizationVersionUID=")
                    .append(EXTERNALIZATION_VERSION_UID).toString());
        }
    }

    static {
        manager = ((EPMIDSpaceManager) ServiceFactory.getService(EPMIDSpaceManager.class));
    }

    public static boolean isContainerRefreshInProgress() {
        // A missing entry counts as false, so the flag is off unless Boolean.TRUE has been stored
        // under the key in the current context.
        Boolean retValue = (Boolean) MethodContext.getContext().get(IDSPACECONTAINER_REFRESH_IN_PROGRESS);
        return retValue != null ? retValue.booleanValue() : false;
    }
}
