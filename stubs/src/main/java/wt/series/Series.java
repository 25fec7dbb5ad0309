// Stand-in for the platform's label series (version and iteration labels).
package wt.series;

import java.io.Serializable;

public abstract class Series implements Serializable, Comparable<Series> {
   protected String value;

   public String getValue() { return value; }

   public void setValueWithoutValidating(String value) { this.value = value; }

   /** The label that follows this one; the series itself is left unchanged. */
   public abstract Series next();

   /** Compares the labels part by part (parts split at '.'): numbers by value, else by text. */
   public int compareTo(Series other) {
      String[] a = String.valueOf(value).split("\\."), b = String.valueOf(other.value).split("\\.");
      for (int i = 0; i < Math.min(a.length, b.length); i++) {
         int c = a[i].matches("\\d+") && b[i].matches("\\d+")
               ? Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i]))
               : (a[i].length() != b[i].length() ? a[i].length() - b[i].length() : a[i].compareTo(b[i]));
         if (c != 0) return c;
      }
      return a.length - b.length;
   }

   public boolean lessThan(Series other) { return compareTo(other) < 0; }

   public boolean greaterThan(Series other) { return compareTo(other) > 0; }

   public boolean equals(Object o) {
      return o != null && o.getClass() == getClass() && String.valueOf(value).equals(String.valueOf(((Series) o).value));
   }

   public int hashCode() { return String.valueOf(value).hashCode(); }

   public String toString() { return value; }
}
