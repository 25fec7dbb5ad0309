// Stand-in for the platform's interface of an iterated object that also carries a version (revision) label.
package wt.vc;

import wt.util.WTPropertyVetoException;

public interface Versioned extends Iterated {
   VersionInfo getVersionInfo();

   void setVersionInfo(VersionInfo versionInfo) throws WTPropertyVetoException;

   VersionIdentifier getVersionIdentifier();
}
