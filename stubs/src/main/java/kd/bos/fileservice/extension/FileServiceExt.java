package kd.bos.fileservice.extension;

/** Stand-in for the platform's kd.bos.fileservice.extension.FileServiceExt: turns a file url/path into the stored path. */
public class FileServiceExt {

    /** The stored path: the given path without its query part ("?..."). */
    public String getRealPath(String path) {
        if (path == null) {
            return null;
        }
        int query = path.indexOf('?');
        return query < 0 ? path : path.substring(0, query);
    }
}
