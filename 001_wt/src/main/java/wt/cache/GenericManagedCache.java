/*
 * Passes a null CacheManager to ManagedCache, so entries dropped when the cache is full are
 * reported to no one. It registers a GENERIC monitor whose size and maximum are read from this
 * cache. If registration fails, the error is logged and monitor stays null.
 */
package wt.cache;

import javax.management.NotCompliantMBeanException;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * A bounded map cache of its own (no CacheManager), watched by a GENERIC monitor MBean.
 */
public class GenericManagedCache<K, V> extends ManagedCache<K, V> {

   private static final Logger logger = LogR.getLogger(GenericManagedCache.class.getName());

   private AbstractCacheMonitor monitor;

   public GenericManagedCache(String name, int size) {
      super(null, size);
      try {
         monitor = new AbstractCacheMonitor(name, AbstractCacheMonitor.MonitorType.GENERIC) {
            public long getSize() {
               return size();
            }

            public long getMaximumSize() {
               return getMaxSize();
            }
         };
         monitor.register();
      }
      catch (Exception e) {
         logger.error("Failed to register monitor of cache " + name, e);
         monitor = null;
      }
   }

   public void deregisterMBean() {
      // A null monitor (failed registration or a previous call) makes this a no-op.
      if (monitor != null) {
         monitor.deregister();
         monitor = null;
      }
   }
}
