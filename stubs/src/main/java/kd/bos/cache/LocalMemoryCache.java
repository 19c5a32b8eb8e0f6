/*
 * Entries live in one insertion-ordered map. put takes a key out and puts it back so it counts as
 * newest, and beyond maxItemSize the oldest put is evicted, whatever was read last.
 */
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's kd.bos.cache.LocalMemoryCache: objects in this JVM's memory; with
 * timeToLive set an entry expires timeout seconds after put; the oldest entries go beyond maxItemSize.
 */
public class LocalMemoryCache {

    private final long ttlMillis;
    private final Map<String, Object[]> entries;

    LocalMemoryCache(CacheConfigInfo config) {
        this.ttlMillis = config.timeToLive && config.timeout > 0 ? config.timeout * 1000L : 0;
        int max = config.maxItemSize;
        this.entries = new LinkedHashMap<String, Object[]>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                return max > 0 && size() > max;
            }
        };
    }

    public synchronized Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if ((long) entry[1] <= System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry[0];
    }

    public synchronized void put(String key, Object value) {
        long expiresAt = ttlMillis > 0 ? System.currentTimeMillis() + ttlMillis : Long.MAX_VALUE;
        entries.remove(key);
        entries.put(key, new Object[]{value, expiresAt});
    }

    public synchronized void remove(String... keys) {
        for (String key : keys) {
            entries.remove(key);
        }
    }
}
