// Stand-in for the platform's one-off version label.
package wt.vc;

import java.io.Serializable;

import wt.series.Series;

public class OneOffVersionIdentifier implements Serializable {
   private Series series;

   public static OneOffVersionIdentifier newOneOffVersionIdentifier(Series series) {
      OneOffVersionIdentifier id = new OneOffVersionIdentifier();
      id.series = series;
      return id;
   }

   public Series getSeries() { return series; }

   public String getValue() { return series == null ? null : series.getValue(); }
}
