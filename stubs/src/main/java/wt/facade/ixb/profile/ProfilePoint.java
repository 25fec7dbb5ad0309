// Stand-in for the platform's profiling point: times a named action or activity until closed and logs it at debug level.
package wt.facade.ixb.profile;

import org.apache.log4j.Logger;

public class ProfilePoint implements AutoCloseable {
   private static final Logger LOG = Logger.getLogger(ProfilePoint.class.getName());

   private final String name;
   private final long start = System.nanoTime();

   private ProfilePoint(String name) { this.name = name; }

   public static ProfilePoint profileAction(String name) { return new ProfilePoint(name); }

   public static ProfilePoint profileActivity(String name) { return new ProfilePoint(name); }

   /** An activity over a number of objects. */
   public static ProfilePoint profileActivity(String name, int count) { return new ProfilePoint(name + " (" + count + ")"); }

   public void close() {
      if (LOG.isDebugEnabled())
         LOG.debug(name + ": " + (System.nanoTime() - start) / 1000000 + " ms");
   }
}
