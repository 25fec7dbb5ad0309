/*
 * Subclasses CacheManager with room for two entries and an overflow hook that records evicted
 * keys. It then checks which entry is evicted, that an evicted key returns null, and that removal
 * works.
 */
package wt.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A full cache drops its least recently used entry and hands it to overflow. */
class CacheManagerTest {

    static class TwoEntryCache extends CacheManager {
        /**
         * Keys are kept in the order overflow received them.
         */
        final List<Object> overflowed = new ArrayList<>();

        TwoEntryCache() throws RemoteException {
        }

        @Override
        public int getDefaultSize() {
            return 2;
        }

        @Override
        protected void overflow(Object key, Object value) {
            overflowed.add(key);
        }
    }

    @Test
    void leastRecentlyUsedEntryOverflows() throws Exception {
        TwoEntryCache cache = new TwoEntryCache();
        cache.put("a", 1);
        cache.put("b", 2);
        // Reading a makes b the least recently used entry, so putting c evicts b and not a.
        cache.get("a");
        cache.put("c", 3);
        assertEquals(List.of("b"), cache.overflowed);
        assertNull(cache.get("b"));
        assertEquals(1, cache.get("a"));
        cache.remove("a");
        assertNull(cache.get("a"));
    }
}
