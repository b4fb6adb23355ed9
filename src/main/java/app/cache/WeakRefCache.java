/*
 * Maps long ids to values held only through weak references inside an LruMap, so a cached value
 * can vanish once nothing else refers to it, and lookups then return null. One ReentrantLock
 * guards the map. The plain Cache methods take it for each call, while putWithoutLock and
 * getWithoutLock skip it so a caller can group several steps between lock() and unlock().
 */
package app.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import app.collection.LruMap;

/**
 * Cache keyed by {@link Long} ids that holds its values through weak references.
 */
public class WeakRefCache implements Cache {
    private final LruMap cache = new LruMap();
    /**
     * Must be reentrant: removeIfSameBoxed holds it while calling getLocked and removeLocked,
     * which take it again, and a non-reentrant lock would block there.
     */
    private final ReentrantLock lock = new ReentrantLock();

    public boolean removeIfSameBoxed(Long key, Object value) {
        this.lock.lock();
        try {
            // Compares by identity, not equals. A null value never removes anything, so a null
            // argument returns false even when the entry's value has been collected and reads back
            // as null.
            if (getLocked(key) == value && value != null) {
                removeLocked(key);
                return true;
            }
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    public Object getLocked(Long key) {
        return lockedLookup(key);
    }

    public Object fetch(Long key) {
        // Unboxes the key, so a null key throws NullPointerException before the map is read.
        return lookup(key.longValue());
    }

    public Object lockedLookup(long key) {
        this.lock.lock();
        try {
            // An entry whose value was collected stays in the map. Its reference then yields null,
            // the same result as a missing key.
            Reference<?> reference = (Reference<?>) this.cache.get(key);
            if (reference != null) {
                return reference.get();
            }
            return null;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Reads without taking the lock, so callers sharing the cache across threads hold it through
     * lock() first.
     */
    public Object lookup(long key) {
        Reference<?> reference = (Reference<?>) this.cache.get(key);
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    public void putLockedBoxed(Long key, Object value) {
        putLocked(key, value);
    }

    public void putLocked(long key, Object value) {
        this.lock.lock();
        try {
            // Wraps each value in a fresh WeakReference and replaces any earlier entry for the
            // key. The cache alone never keeps the value reachable.
            this.cache.put(key, new WeakReference<>(value));
        } finally {
            this.lock.unlock();
        }
    }

    public void putBoxed(Long key, Object value) {
        putUnlocked(key.longValue(), value);
    }

    public void putUnlocked(long key, Object value) {
        this.cache.put(key, new WeakReference<>(value));
    }

    public void removeLocked(Long key) {
        this.lock.lock();
        try {
            this.cache.remove(key);
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void clear() {
        this.lock.lock();
        try {
            this.cache.clear();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void put(Object key, Object value) {
        putLockedBoxed((Long) key, value);
    }

    @Override
    public void setMaxSize(int size) {
        this.cache.setMaxSize(size);
    }

    @Override
    public Object get(Object key) {
        return getLocked((Long) key);
    }

    @Override
    public void remove(Object key) {
        removeLocked((Long) key);
    }

    @Override
    public boolean removeIfSame(Object key, Object value) {
        return removeIfSameBoxed((Long) key, value);
    }

    @Override
    public void removeAll(Iterable<?> keys) {
        this.lock.lock();
        try {
            // The unchecked cast fails per element: a key that is not a Long throws
            // ClassCastException partway through, and the keys before it stay removed.
            for (Long key : (Iterable<Long>) keys) {
                this.cache.remove(key);
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void putWithoutLock(Object key, Object value) {
        putBoxed((Long) key, value);
    }

    @Override
    public Object getWithoutLock(Object key) {
        return fetch((Long) key);
    }

    @Override
    public void lock() {
        this.lock.lock();
    }

    @Override
    public void unlock() {
        this.lock.unlock();
    }
}
