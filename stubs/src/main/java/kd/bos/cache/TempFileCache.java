package kd.bos.cache;

import java.io.InputStream;
import java.util.Map;

/**
 * Stand-in for the platform's kd.bos.cache.TempFileCache: keeps a file's bytes for a while; save
 * returns "configKey" and "id", by which kd.bos.cache.tempfile.TempFileCacheDownloadable gets them back.
 */
public interface TempFileCache {

    Map<String, String> save(String fileName, InputStream in, int timeoutSeconds);

    Map<String, String> save(String fileName, byte[] data, int timeoutSeconds);
}
