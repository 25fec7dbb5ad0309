// Stand-in for the platform's iteration label of an iterated object.
package wt.vc;

import java.io.Serializable;

import wt.series.IntegerSeries;
import wt.series.Series;

public class IterationIdentifier implements Serializable {
   private Series series;

   public static IterationIdentifier newIterationIdentifier(Series series) {
      IterationIdentifier id = new IterationIdentifier();
      id.series = series;
      return id;
   }

   /** The first iteration label, "1". */
   public static IterationIdentifier newIterationIdentifier() {
      return newIterationIdentifier(IntegerSeries.newIntegerSeries(1));
   }

   public Series getSeries() { return series; }

   public String getValue() { return series == null ? null : series.getValue(); }

   public IterationIdentifier next() { return newIterationIdentifier(series.next()); }

   public boolean equals(Object o) {
      return o instanceof IterationIdentifier && java.util.Objects.equals(series, ((IterationIdentifier) o).series);
   }

   public int hashCode() { return java.util.Objects.hashCode(series); }

   public String toString() { return getValue(); }
}
