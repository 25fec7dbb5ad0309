// Stand-in for the platform's interface of an object that can be named by a ufid across systems.
package wt.ufid;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface Federatable extends Persistable {
   FederatableInfo getFederatableInfo();

   void setFederatableInfo(FederatableInfo federatableInfo) throws WTPropertyVetoException;
}
