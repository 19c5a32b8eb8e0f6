/*
 * Hands out one factory for the whole JVM. Its distributed cache is the same object for every
 * region and HA policy, its local memory caches are kept per region and type, and it holds temp
 * files as copies of their bytes in memory until their timeout passes.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;

/**
 * Stand-in for the platform's kd.bos.cache.CacheFactory: in-memory caches with expiry. The region
 * of a distributed cache names a cache server in the platform; here every region is served by one
 * shared cache (one key space). Local memory caches are kept per region and type.
 */
public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private static final String TEMP_FILE_CONFIG_KEY = "tempfile";

    private final DistributeSessionlessCache distributeCache = new DistributeSessionlessCache();
    private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();
    private final TempFiles tempFiles = new TempFiles();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return distributeCache;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return distributeCache;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo config) {
        return localCaches.computeIfAbsent(region + "/" + type, k -> new LocalMemoryCache(config));
    }

    /** The returned object is also a TempFileCacheDownloadable. */
    public TempFileCache getTempFileCache() {
        return tempFiles;
    }

    /** Temp files kept in memory: id -> {bytes, expiry millis}. */
    private static final class TempFiles implements TempFileCache, TempFileCacheDownloadable {

        private final Map<String, Object[]> files = new ConcurrentHashMap<>();

        @Override
        public Map<String, String> save(String fileName, InputStream in, int timeoutSeconds) {
            try {
                return save(fileName, in.readAllBytes(), timeoutSeconds);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Map<String, String> save(String fileName, byte[] data, int timeoutSeconds) {
            String id = UUID.randomUUID().toString().replace("-", "");
            files.put(id, new Object[]{data.clone(), System.currentTimeMillis() + timeoutSeconds * 1000L});
            Map<String, String> result = new HashMap<>(2);
            result.put("configKey", TEMP_FILE_CONFIG_KEY);
            result.put("id", id);
            return result;
        }

        @Override
        public Content get(String configKey, String id) {
            Object[] file = TEMP_FILE_CONFIG_KEY.equals(configKey) && id != null ? files.get(id) : null;
            if (file == null) {
                return null;
            }
            if ((long) file[1] <= System.currentTimeMillis()) {
                files.remove(id);
                return null;
            }
            byte[] data = (byte[]) file[0];
            return () -> new ByteArrayInputStream(data);
        }
    }
}
