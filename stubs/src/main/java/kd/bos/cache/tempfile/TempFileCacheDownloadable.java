package kd.bos.cache.tempfile;

import java.io.InputStream;

/** Stand-in for the platform's kd.bos.cache.tempfile.TempFileCacheDownloadable: reads back a temp file saved through kd.bos.cache.TempFileCache. */
public interface TempFileCacheDownloadable {

    /** The file saved under configKey and id, or null when unknown or expired. */
    Content get(String configKey, String id);

    interface Content {
        InputStream getInputStream();
    }
}
