package wt.epm.ndi;

import wt.fc.ObjectIdentifier;
import wt.util.WTException;

/**
 * A downloaded CAD document in neutral data.
 */
public interface EPMNDDocument {

   ObjectIdentifier getObjectId() throws WTException;

   String getCadName() throws WTException;
}
