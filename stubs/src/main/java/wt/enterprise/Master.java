// Stand-in for the platform's base class of masters of revision-controlled objects.
package wt.enterprise;

import wt.fc.Item;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;

public abstract class Master extends Item implements Mastered {
   private String series = "wt.vc.VersionIdentifier";

   public String getSeries() { return series; }

   public void setSeries(String series) throws WTPropertyVetoException { this.series = series; }
}
