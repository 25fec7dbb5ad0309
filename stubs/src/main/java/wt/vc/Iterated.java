// Stand-in for the platform's interface of an object kept as a chain of iterations of one master.
package wt.vc;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** A generated class that lists this interface gets the iteration info and the (not stored) control branch. */
@GenAsPersistable(properties = { @GeneratedProperty(name = "iterationInfo", type = IterationInfo.class),
      @GeneratedProperty(name = "controlBranch", type = ControlBranch.class, columnProperties = @ColumnProperties(persistent = false)) })
public interface Iterated extends Persistable {
   IterationInfo getIterationInfo();

   void setIterationInfo(IterationInfo iterationInfo) throws WTPropertyVetoException;

   default IterationIdentifier getIterationIdentifier() {
      return getIterationInfo() == null ? null : getIterationInfo().getIdentifier();
   }

   default long getBranchIdentifier() {
      return getIterationInfo() == null ? 0L : getIterationInfo().getBranchId();
   }

   default boolean isLatestIteration() {
      return getIterationInfo() != null && getIterationInfo().isLatest();
   }

   Mastered getMaster();

   ObjectReference getMasterReference();

   void setMaster(Mastered master) throws WTPropertyVetoException, WTException;

   void setMasterReference(ObjectReference masterReference) throws WTPropertyVetoException;
}
