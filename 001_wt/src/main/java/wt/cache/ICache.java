package wt.cache;

/**
 * Cache-wide statistics: when all caches were last restarted, and how often.
 */
public final class ICache {

   private static long lastOverallRestart;
   private static int overallRestarts;

   private ICache() {
   }

   static synchronized void recordOverallCacheRestart() {
      lastOverallRestart = System.currentTimeMillis();
      overallRestarts++;
   }
}
