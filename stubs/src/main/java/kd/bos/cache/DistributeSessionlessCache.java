/*
 * Keeps every key in one map inside this JVM, so values are not shared between processes the way
 * the platform's distributed cache shares them. An expired entry stays in the map until a later
 * call on that key finds it past its deadline and drops it, or until a put or remove replaces or
 * deletes it.
 */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform's kd.bos.cache.DistributeSessionlessCache: a shared key-value cache
 * kept in memory. A key holds a string value or a hash (field -> value); timeouts are seconds
 * unless a TimeUnit is given; an entry put without a timeout stays until removed.
 */
public class DistributeSessionlessCache {

    private static final class Entry {
        final Object value;
        final long expiresAt;

        Entry(Object value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    DistributeSessionlessCache() {
    }

    public synchronized String get(String key) {
        Entry entry = live(key);
        return entry != null && entry.value instanceof String ? (String) entry.value : null;
    }

    public synchronized String get(String type, String key) {
        Map<String, String> hash = hash(type);
        return hash == null ? null : hash.get(key);
    }

    public synchronized boolean contains(String key) {
        return live(key) != null;
    }

    public synchronized void put(String key, String value) {
        entries.put(key, new Entry(value, Long.MAX_VALUE));
    }

    public synchronized void put(String key, String value, int timeoutSeconds) {
        put(key, value, timeoutSeconds, TimeUnit.SECONDS);
    }

    public synchronized void put(String key, String value, int timeout, TimeUnit unit) {
        entries.put(key, new Entry(value, deadline(timeout, unit)));
    }

    public synchronized void put(String type, String key, String value, int timeout, TimeUnit unit) {
        Map<String, String> values = new HashMap<>();
        values.put(key, value);
        put(type, values, timeout, unit);
    }

    public synchronized void put(String type, Map<String, String> keyValues, int timeout, TimeUnit unit) {
        Map<String, String> hash = hash(type);
        if (hash == null) {
            hash = new HashMap<>();
        }
        hash.putAll(keyValues);
        entries.put(type, new Entry(hash, deadline(timeout, unit)));
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }

    public synchronized void remove(String type, String key) {
        Map<String, String> hash = hash(type);
        if (hash != null) {
            hash.remove(key);
        }
    }

    public synchronized void expireAfter(String key, int timeoutSeconds) {
        expireAfter(key, timeoutSeconds, TimeUnit.SECONDS);
    }

    public synchronized void expireAfter(String key, int timeout, TimeUnit unit) {
        Entry entry = live(key);
        if (entry != null) {
            entries.put(key, new Entry(entry.value, deadline(timeout, unit)));
        }
    }

    private Entry live(String key) {
        Entry entry = entries.get(key);
        if (entry != null && entry.expiresAt <= System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> hash(String type) {
        Entry entry = live(type);
        return entry != null && entry.value instanceof Map ? (Map<String, String>) entry.value : null;
    }

    private static long deadline(int timeout, TimeUnit unit) {
        return System.currentTimeMillis() + unit.toMillis(timeout);
    }
}
