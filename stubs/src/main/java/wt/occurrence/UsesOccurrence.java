// Stand-in for the platform's uses occurrence: one named instance of a usage link, in the context of the part using it.
package wt.occurrence;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface UsesOccurrence extends Persistable {
   String getName();

   void setName(String name) throws WTPropertyVetoException;

   /** The usage link this occurrence is an instance of. */
   OccurrenceableLink getLink();

   void setLink(OccurrenceableLink link) throws WTPropertyVetoException;

   ObjectReference getLinkReference();

   /** The part (context) in whose structure the occurrence is. */
   UsesOccurrenceContext getContext();

   ObjectReference getContextReference();
}
