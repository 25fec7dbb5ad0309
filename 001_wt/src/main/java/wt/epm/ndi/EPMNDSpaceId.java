package wt.epm.ndi;

import wt.util.WTException;

/**
 * An id of an object in one ID space.
 */
public interface EPMNDSpaceId {

   Object getId() throws WTException;
}
