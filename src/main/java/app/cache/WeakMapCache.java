/*
 * Keeps cache entries in a HashMap whose values are weak references, so a cached object can
 * disappear once nothing else holds it. Most methods guard the map with one ReentrantLock, while
 * putWithoutLock and getWithoutLock touch the map directly and leave exclusion to a caller holding
 * lock().
 */
package app.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class WeakMapCache implements Cache {
    /**
     * Values are wrapped in WeakReference, so a key can stay mapped after its value is collected,
     * and lookups then return null.
     */
    private final HashMap<Object, Reference<Object>> map = new HashMap<>();
    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public void putWithoutLock(Object key, Object value) {
        this.map.put(key, new WeakReference<>(value));
    }

    @Override
    public Object getWithoutLock(Object key) {
        Reference<Object> reference = this.map.get(key);
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    @Override
    public void clear() {
        this.lock.lock();
        try {
            this.map.clear();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void put(Object key, Object value) {
        this.lock.lock();
        try {
            this.map.put(key, new WeakReference<>(value));
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void setMaxSize(int size) {
    }

    @Override
    public Object get(Object key) {
        // The map is read under the lock, but the reference is dereferenced after the lock is
        // released, since reading a WeakReference needs no map access.
        Reference<Object> reference;
        this.lock.lock();
        try {
            reference = this.map.get(key);
        } finally {
            this.lock.unlock();
        }
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    @Override
    public void remove(Object key) {
        this.lock.lock();
        try {
            this.map.remove(key);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * get and remove take the lock again, and ReentrantLock lets the same thread re-enter, so the
     * compare and the removal happen within one hold. Requiring a non-null value keeps a cleared
     * or missing entry from ever matching.
     */
    @Override
    public boolean removeIfSame(Object key, Object value) {
        this.lock.lock();
        try {
            if (get(key) == value && value != null) {
                remove(key);
                return true;
            }
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void removeAll(Iterable<?> keys) {
        this.lock.lock();
        try {
            for (Object key : keys) {
                this.map.remove(key);
            }
        } finally {
            this.lock.unlock();
        }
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
