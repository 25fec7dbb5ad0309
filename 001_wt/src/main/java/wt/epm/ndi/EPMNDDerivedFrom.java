package wt.epm.ndi;

import wt.fc.ObjectIdentifier;
import wt.util.WTException;

/**
 * A source of a derived representation in neutral data.
 */
public interface EPMNDDerivedFrom {

   /** The object id of the source iteration, null for a source not stored yet. */
   ObjectIdentifier getIterationObjectId() throws WTException;
}
