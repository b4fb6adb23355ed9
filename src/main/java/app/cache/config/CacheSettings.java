/*
 * Holds static cache defaults: a config holder built with Integer.MAX_VALUE limits, a false flag
 * and an empty NoOpListener subclass, whose capacity getCapacity reports.
 */
package app.cache.config;

import java.util.regex.Pattern;

import app.config.CacheConfigHolder;
import app.listener.NoOpListener;

public abstract class CacheSettings {
    /**
     * Matches a trailing dollar sign followed by digits, such as the "$3" ending of "Outer$3".
     */
    private static final Pattern anonymousSuffixPattern = Pattern.compile("\\$\\d+$");
    private static final ThreadLocal cacheTag = new ThreadLocal<>();

    private static NoOpListener defaultListener = new NoOpListener() {
    };
    private static CacheConfigHolder config = new CacheConfigHolder(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, false, defaultListener);

    public static int getCapacity() {
        return config.capacity;
    }
}
