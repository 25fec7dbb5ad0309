// Stand-in for the platform's version (revision) label of a versioned object.
package wt.vc;

import java.io.Serializable;

import wt.series.MultilevelSeries;

public class VersionIdentifier implements Serializable {
   private MultilevelSeries series;

   public static VersionIdentifier newVersionIdentifier(MultilevelSeries series) {
      VersionIdentifier id = new VersionIdentifier();
      id.series = series;
      return id;
   }

   public MultilevelSeries getSeries() { return series; }

   public String getValue() { return series == null ? null : series.getValue(); }

   /** The value as a text that sorts as its series does: each level its length (two digits), then its text. */
   public String getVersionSortId() {
      if (getValue() == null) return null;
      StringBuilder sortId = new StringBuilder();
      for (String level : getValue().split("\\."))
         sortId.append(sortId.length() == 0 ? "" : ".").append(String.format("%02d", level.length())).append(level);
      return sortId.toString();
   }

   public boolean equals(Object o) {
      return o instanceof VersionIdentifier && java.util.Objects.equals(series, ((VersionIdentifier) o).series);
   }

   public int hashCode() { return java.util.Objects.hashCode(series); }

   public String toString() { return getValue(); }
}
