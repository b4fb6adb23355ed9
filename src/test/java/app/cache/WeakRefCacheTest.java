/*
 * Checks least-recently-used eviction on a two-entry cache, where a read counts as a use.
 */
package app.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class WeakRefCacheTest {

    @Test
    public void dropsTheLeastRecentlyUsedEntryPastItsMaximumSize() {
        WeakRefCache cache = new WeakRefCache();
        Object one = new Object();
        Object two = new Object();
        Object three = new Object();
        cache.setMaxSize(2);
        cache.put(1L, one);
        cache.put(2L, two);
        // Reading key 1 leaves key 2 as the oldest entry, so putting key 3 evicts 2 rather than 1.
        assertSame(one, cache.get(1L));
        cache.put(3L, three);

        assertNull(cache.get(2L));
        assertSame(one, cache.get(1L));
        assertSame(three, cache.get(3L));
    }
}
