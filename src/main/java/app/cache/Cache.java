/*
 * Defines a key-value cache contract with locked and lock-free reads and writes, plus explicit
 * lock and unlock for callers.
 */
package app.cache;

public interface Cache {
    void putWithoutLock(Object key, Object value);

    Object getWithoutLock(Object key);

    void setMaxSize(int size);

    void clear();

    Object get(Object key);

    boolean removeIfSame(Object key, Object value);

    void lock();

    void put(Object key, Object value);

    void remove(Object key);

    void removeAll(Iterable<?> keys);

    void unlock();
}
