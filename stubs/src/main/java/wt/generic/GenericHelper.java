// Stand-in for the platform's generic (configurable) part helper.
package wt.generic;

public class GenericHelper {
   /** Whether the master is of a configurable (generic) object; the stand-in knows no configurable masters. */
   public static boolean isConfigurable(Object master) { return master instanceof Configurable; }

   /** Marks a master class as configurable. */
   public interface Configurable {
   }
}
