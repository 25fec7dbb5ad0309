// Stand-in for the platform's interface of an object that can be named by a ufid across systems.
package wt.ufid;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

@GenAsPersistable(properties = @GeneratedProperty(name = "federatableInfo", type = FederatableInfo.class))
public interface Federatable extends Persistable {
   FederatableInfo getFederatableInfo();

   void setFederatableInfo(FederatableInfo federatableInfo) throws WTPropertyVetoException;
}
