package wt.epm.ndi;

import wt.fc.ObjectIdentifier;
import wt.util.WTException;

/**
 * A derived representation: a document built from another.
 */
public interface EPMNDDerivedRepresentation {

   /** The object id of the document the representation was built from. */
   ObjectIdentifier getObjectId() throws WTException;

   String getCADName() throws WTException;

   /** The documents the representation was derived from. */
   java.util.Collection<EPMNDDerivedFrom> getDerivedFrom() throws WTException;
}
