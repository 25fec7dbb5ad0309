/*
 * Reports the Guava cache's current size and the maximum size given at construction, which is not
 * read from the cache. toString shows the spec text with the cache's statistics.
 */
package wt.cache;

import javax.management.NotCompliantMBeanException;

import com.google.common.cache.Cache;

/**
 * Monitors a cache made by GuavaCacheFactory.
 */
public class GuavaCacheMonitor extends AbstractCacheMonitor {

   private final Cache<?, ?> cache;
   private final int maximumSize;
   private final String spec;

   public GuavaCacheMonitor(String name, MonitorType type, Cache<?, ?> cache, int maximumSize, String spec) throws NotCompliantMBeanException {
      super(name, type);
      this.cache = cache;
      this.maximumSize = maximumSize;
      this.spec = spec;
   }

   public long getSize() {
      return cache.size();
   }

   public long getMaximumSize() {
      return maximumSize;
   }

   @Override
   public String toString() {
      // Guava statistics stay zero unless the cache was built with recordStats.
      return getName() + " [" + spec + "] " + cache.stats();
   }
}
