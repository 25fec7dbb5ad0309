package wt.epm.ndi;

import wt.util.WTException;

/**
 * A family table in neutral data.
 */
public interface EPMNDFamilyTable {

   EPMNDFamilyTableMember getTopMember() throws WTException;
}
