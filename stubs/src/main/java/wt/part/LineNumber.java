// Stand-in for the platform's line number of a part usage link.
package wt.part;

import java.io.Serializable;

/**
 * Holds a long line number that is equal to, and hashes like, any other with the same value.
 */
public class LineNumber implements Serializable {
   private static final long serialVersionUID = 1L;
   private long value;

   public static LineNumber newLineNumber(long value) {
      LineNumber n = new LineNumber();
      n.value = value;
      return n;
   }

   public long getValue() { return value; }

   public boolean equals(Object o) { return o instanceof LineNumber && ((LineNumber) o).value == value; }

   public int hashCode() { return Long.hashCode(value); }

   public String toString() { return String.valueOf(value); }
}
