package wt.epm;

import wt.util.WTException;

/**
 * Delegate that EPMRenameContentFactory looks up (selector "wt.epm.EPMContentDelegate") to rename
 * or check the content files of a CAD document master when its number changes.
 */
public interface EPMContentDelegate {

    /** Renames the contents of the object from the old number to the new one. */
    void renumberContents(EPMObject object, String oldNumber, String newNumber) throws WTException;

    /** Checks that the contents of the object allow the operation named by checkType. */
    void checkContents(EPMObject object, String checkType) throws WTException;
}
