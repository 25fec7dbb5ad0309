package wt.epm.ndi;

import wt.util.WTException;

/**
 * An id of an object.
 */
public interface EPMNDId {

   Object getId() throws WTException;
}
