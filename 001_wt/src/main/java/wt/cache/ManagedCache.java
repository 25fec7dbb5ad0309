/*
 * Wraps a LinkedHashMap in access order, so each get or put moves its entry to the end and the
 * first entry is the least recently used. Every public method locks this ManagedCache, and the
 * ConcurrentMap methods are built on the same map under that lock. When a put pushes the size past
 * maxSize, removeEldestEntry drops the eldest entry and hands it to the owner's overflow if an
 * owner is set.
 */
package wt.cache;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * A bounded map that drops its least recently used entry when full, telling the cache manager
 * (overflow) about the entry dropped.
 */
public class ManagedCache<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {

   private final CacheManager owner;
   private final int maxSize;
   private final LinkedHashMap<K, V> entries;

   public ManagedCache(CacheManager owner, final int maxSize) {
      this.owner = owner;
      this.maxSize = maxSize;
      this.entries = new LinkedHashMap<K, V>(16, 0.75f, true) {
         @Override
         protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // A maxSize of zero or less turns eviction off. For example, with maxSize 2, a third
            // distinct put makes the size 3, so the least recently used entry is dropped.
            if (maxSize > 0 && size() > maxSize) {
               if (ManagedCache.this.owner != null) {
                  ManagedCache.this.owner.overflow(eldest.getKey(), eldest.getValue());
               }
               return true;
            }
            return false;
         }
      };
   }

   public int getMaxSize() {
      return maxSize;
   }

   @Override
   public synchronized V get(Object key) {
      return entries.get(key);
   }

   @Override
   public synchronized V put(K key, V value) {
      return entries.put(key, value);
   }

   @Override
   public synchronized V remove(Object key) {
      return entries.remove(key);
   }

   @Override
   public synchronized boolean containsKey(Object key) {
      return entries.containsKey(key);
   }

   @Override
   public synchronized int size() {
      return entries.size();
   }

   @Override
   public synchronized void clear() {
      entries.clear();
   }

   /** A snapshot of the entries. */
   @Override
   public synchronized Set<Map.Entry<K, V>> entrySet() {
      // Copying keeps callers from iterating the live map outside the lock. The copy keeps the
      // recency order.
      return new LinkedHashMap<K, V>(entries).entrySet();
   }

   public synchronized V putIfAbsent(K key, V value) {
      // A key mapped to null counts as absent here, because get returns null for both cases.
      V old = entries.get(key);
      return old != null ? old : entries.put(key, value);
   }

   public synchronized boolean remove(Object key, Object value) {
      if (entries.containsKey(key) && java.util.Objects.equals(entries.get(key), value)) {
         entries.remove(key);
         return true;
      }
      return false;
   }

   public synchronized boolean replace(K key, V oldValue, V newValue) {
      if (entries.containsKey(key) && java.util.Objects.equals(entries.get(key), oldValue)) {
         entries.put(key, newValue);
         return true;
      }
      return false;
   }

   public synchronized V replace(K key, V value) {
      // containsKey leaves the access order alone, but put moves the replaced entry to most
      // recently used.
      return entries.containsKey(key) ? entries.put(key, value) : null;
   }

   /** Prints the entries, most recently used last. */
   public synchronized void printCache() {
      System.out.println(getClass().getName() + ": " + entries.size() + " of " + maxSize);
      for (Map.Entry<K, V> e : entries.entrySet()) {
         System.out.println("   " + e.getKey() + " = " + e.getValue());
      }
   }
}
