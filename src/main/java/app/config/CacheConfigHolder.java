package app.config;

import app.listener.NoOpListener;

/**
 * The cache limits read through app.cache.config.CacheSettings and the listener told about the
 * cache.
 */
public class CacheConfigHolder {
    public final int capacity;
    private final int maxEntrySize;
    private final int maxTotalSize;
    private final boolean trackAccess;
    private final NoOpListener listener;

    public CacheConfigHolder(int capacity, int maxEntrySize, int maxTotalSize, boolean trackAccess, NoOpListener listener) {
        this.capacity = capacity;
        this.maxEntrySize = maxEntrySize;
        this.maxTotalSize = maxTotalSize;
        this.trackAccess = trackAccess;
        this.listener = listener;
    }
}
