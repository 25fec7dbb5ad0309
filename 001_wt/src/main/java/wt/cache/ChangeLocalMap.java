package wt.cache;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The view of a shared map as one method context sees it: the shared mappings overlaid by the
 * context's own pending changes (puts and removals) until they are cleared.
 */
class ChangeLocalMap<K, V> extends AbstractMap<K, V> {

   private final Map<K, V> global;
   private final Map<K, V> local = new HashMap<>();
   private final Set<Object> removed = new HashSet<>();

   ChangeLocalMap(Map<K, V> global) {
      this.global = global;
   }

   /** Whether the context has its own mapping (or removal) for the key. */
   boolean isLocal(Object key) {
      return local.containsKey(key) || removed.contains(key);
   }

   /** The context's own value for the key, or null. */
   V getLocal(Object key) {
      return local.get(key);
   }

   void clearLocal(Object key) {
      local.remove(key);
      removed.remove(key);
   }

   void clearLocal(Collection<?> keys) {
      for (Object key : keys) {
         clearLocal(key);
      }
   }

   @Override
   public V get(Object key) {
      return local.containsKey(key) ? local.get(key) : removed.contains(key) ? null : global.get(key);
   }

   @Override
   public boolean containsKey(Object key) {
      return local.containsKey(key) || !removed.contains(key) && global.containsKey(key);
   }

   @Override
   public V put(K key, V value) {
      V old = get(key);
      removed.remove(key);
      local.put(key, value);
      return old;
   }

   @Override
   public V remove(Object key) {
      V old = get(key);
      local.remove(key);
      removed.add(key);
      return old;
   }

   @Override
   public void clear() {
      local.clear();
      removed.addAll(global.keySet());
   }

   /** The merged mappings, as a snapshot. */
   @Override
   public Set<Map.Entry<K, V>> entrySet() {
      Map<K, V> merged = new HashMap<>(global);
      merged.keySet().removeAll(removed);
      merged.putAll(local);
      return merged.entrySet();
   }
}
