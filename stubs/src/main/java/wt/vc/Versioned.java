// Stand-in for the platform's interface of an iterated object that also carries a version (revision) label.
package wt.vc;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.util.WTPropertyVetoException;

/** A generated class that lists this interface gets the version info. */
@GenAsPersistable(properties = { @GeneratedProperty(name = "versionInfo", type = VersionInfo.class) })
public interface Versioned extends Iterated {
   VersionInfo getVersionInfo();

   void setVersionInfo(VersionInfo versionInfo) throws WTPropertyVetoException;

   default VersionIdentifier getVersionIdentifier() {
      return getVersionInfo() == null ? null : getVersionInfo().getIdentifier();
   }
}
