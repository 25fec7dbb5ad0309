package wt.enterprise;

import wt.fc.BinaryLink;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * Copies a link of an object that is being copied onto the copy. Found as the
 * "wt.enterprise.CopyBinaryLinkDelegate" delegate of the link class.
 */
public interface CopyBinaryLinkDelegate {

    /** Copies link, whose roleName end stays, so that its other end becomes the copy; null when nothing was copied. */
    public BinaryLink copyRelationship(WTObject original, WTObject copy, BinaryLink link, String roleName) throws WTException;

    /** As above; when newRightObject is given, the link's roleName end is set to it. */
    public BinaryLink copyRelationship(WTObject original, WTObject copy, WTObject newRightObject, BinaryLink link, String roleName)
            throws WTException;
}
