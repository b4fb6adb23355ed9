package app.listener;

/** A listener with nothing to be told: the default CacheSettings hands in. */
public interface NoOpListener {
}
