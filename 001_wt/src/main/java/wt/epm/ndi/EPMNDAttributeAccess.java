package wt.epm.ndi;

import wt.util.WTException;

/**
 * The access level a CAD application has to an attribute.
 */
public interface EPMNDAttributeAccess {

   int getApplication() throws WTException;

   int getAccessLevel() throws WTException;
}
