package wt.epm.structure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.epm.EPMDocument;
import wt.fc.BinaryLink;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Base of the copy delegates of the EPM links: copies a link of the original document to its
 * copy.
 */
public class CopyEPMObject implements Externalizable {
    static final long serialVersionUID = 1L;
    private static final String CLASSNAME = CopyEPMObject.class.getName();
    /** The externalization version; it carries no fields. */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        readVersion(this, input, input.readLong(), false, false);
    }

    protected boolean readVersion(CopyEPMObject thisObject, ObjectInput input, long readSerialVersionUID,
            boolean passUpTheHierarchy, boolean superDone) throws IOException, ClassNotFoundException {
        if (readSerialVersionUID != EXTERNALIZATION_VERSION_UID) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
                    + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        return true;
    }

    /**
     * Copies srcLink, a link of the original document, to the copy: the copy takes the original's
     * place in the role; a given otherSide takes the place of the object at the other end. The
     * new link is saved and returned; null when the original is not at that end of the link.
     */
    protected BinaryLink copyGenericLinks(EPMDocument original, EPMDocument copy, WTObject otherSide, BinaryLink srcLink,
            String workingCopyState, String role) throws WTException, WTPropertyVetoException {
        Persistable replaced = srcLink.getRoleObject(role);
        if (!PersistenceHelper.isEquivalent(replaced, original)) {
            return null;
        }
        ObjectToObjectLink copiedLink = (ObjectToObjectLink) ((ObjectToObjectLink) srcLink).duplicate();
        copiedLink.setRoleObject(copy, role);
        if (otherSide != null) {
            copiedLink.setRoleObject(otherSide, srcLink.getRole(srcLink.getOtherObject(replaced)));
        }
        return (BinaryLink) PersistenceHelper.manager.save(copiedLink);
    }
}
