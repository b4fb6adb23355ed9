package app.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map of {@link Long} keys in access order: a get or put makes an entry the most recent, and once
 * the map holds more than its maximum size the least recently used entries are dropped. The
 * maximum is unbounded until setMaxSize is called.
 */
public class LruMap extends LinkedHashMap<Long, Object> {
    private int maxSize = Integer.MAX_VALUE;

    public LruMap() {
        super(16, 0.75f, true);
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        while (size() > maxSize) {
            remove(keySet().iterator().next());
        }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
        return size() > maxSize;
    }
}
