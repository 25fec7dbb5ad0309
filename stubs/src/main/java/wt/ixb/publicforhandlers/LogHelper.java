// Stand-in for the platform's export/import log: developer messages, user messages from the handlers' bundle, assertions.
package wt.ixb.publicforhandlers;

import org.apache.log4j.Logger;

import wt.ixb.logging.IxLoggingIfc;
import wt.util.WTException;
import wt.util.WTMessage;

public class LogHelper {
   /** The bundle of the handlers' user messages. */
   public static final String RESOURCE = "wt.ixb.publicforhandlers.ixbResource";

   private static final Logger DEV = Logger.getLogger("wt.ixb.dev");
   private static final Logger USER = Logger.getLogger("wt.ixb.user");

   /** An export/import failure with a localized message. */
   public static class IxbException extends WTException {
      public IxbException(String resource, String key, Object[] args) { super(resource, key, args); }
   }

   public static IxLoggingIfc getLogger(Class<?> type) {
      final Logger log = Logger.getLogger(type.getName());
      return new IxLoggingIfc() {
         public boolean isDebugEnabled() { return log.isDebugEnabled(); }
         public void debug(String message) { log.debug(message); }
         public void info(String message) { log.info(message); }
         public void warn(String message) { log.warn(message); }
         public void error(String message) { log.error(message); }
      };
   }

   public static boolean isDevLogEnabled() { return DEV.isDebugEnabled(); }

   public static void devLog(String message) { DEV.debug(message); }

   public static void devExc(Throwable t, String message) { DEV.error(message, t); }

   public static void userLog(String resource, String key, Object[] args) { USER.info(text(resource, key, args)); }

   /** A user message about one object; the level is not used. */
   public static void userLog(String key, Object objId, int level) { USER.info(text(RESOURCE, key, new Object[] { objId })); }

   public static void userWarning(String key, Object[] args) throws wt.util.WTException { USER.warn(text(RESOURCE, key, args)); }

   public static void userError(String key, Object[] args) { USER.error(text(RESOURCE, key, args)); }

   /** Fails with an IllegalStateException when the condition does not hold. */
   public static void assertValue(boolean condition) {
      if (!condition) throw new IllegalStateException("Export/import assertion failed");
   }

   private static String text(String resource, String key, Object[] args) {
      return new WTMessage(resource, key, args).getLocalizedMessage(null);
   }
}
