package wt.cache;

import java.util.concurrent.ConcurrentMap;

/**
 * The default factory of a CacheManager: a ManagedCache that reports dropped entries to it.
 * ManagedCache is synchronized, so the locking is always there.
 */
public class ManagedCacheFactory<K, V> extends CacheFactory<K, V> {

   private final CacheManager owner;

   public ManagedCacheFactory(CacheManager owner, boolean needsLocking) {
      this.owner = owner;
   }

   @Override
   public CacheIfc<K, V> newCache(int maxCacheSize) {
      final ManagedCache<K, V> cache = new ManagedCache<K, V>(owner, maxCacheSize);
      return new CacheIfc<K, V>() {
         public ConcurrentMap<K, V> asMap() {
            return cache;
         }
      };
   }
}
