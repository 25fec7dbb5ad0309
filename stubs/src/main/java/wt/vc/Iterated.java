// Stand-in for the platform's interface of an object kept as a chain of iterations of one master.
package wt.vc;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public interface Iterated extends Persistable {
   IterationInfo getIterationInfo();

   void setIterationInfo(IterationInfo iterationInfo) throws WTPropertyVetoException;

   IterationIdentifier getIterationIdentifier();

   long getBranchIdentifier();

   boolean isLatestIteration();

   Mastered getMaster();

   ObjectReference getMasterReference();

   void setMaster(Mastered master) throws WTPropertyVetoException, WTException;

   void setMasterReference(ObjectReference masterReference) throws WTPropertyVetoException;
}
