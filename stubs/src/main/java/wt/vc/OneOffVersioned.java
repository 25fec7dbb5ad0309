// Stand-in for the platform's interface of a versioned object that may carry a one-off version label.
package wt.vc;

import wt.util.WTPropertyVetoException;

public interface OneOffVersioned extends Versioned {
   OneOffVersionInfo getOneOffVersionInfo();

   void setOneOffVersionInfo(OneOffVersionInfo oneOffVersionInfo) throws WTPropertyVetoException;

   OneOffVersionIdentifier getOneOffVersionIdentifier();
}
