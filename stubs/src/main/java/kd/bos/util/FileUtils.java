package kd.bos.util;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/** Stand-in for the platform's kd.bos.util.FileUtils: file url and path checks against path traversal. */
public class FileUtils {

    /** The url unchanged; a url with a "../" or "..\" segment is refused (KDException ILLEGAL_PATH). */
    public static String checkFileUrl(String fileUrl) {
        if (fileUrl != null && (fileUrl.contains("../") || fileUrl.contains("..\\"))) {
            throw new KDException(new ErrorCode("ILLEGAL_PATH", "PATH_CONTAINS_ILLEGAL_CHAR"), new Object[0]);
        }
        return fileUrl;
    }

    /** The path without control characters and without "../" or "..\" segments. */
    public static String cleanString(String path) {
        if (path == null) {
            return null;
        }
        String clean = path.replaceAll("\\p{Cntrl}", "");
        while (clean.contains("../") || clean.contains("..\\")) {
            clean = clean.replace("../", "").replace("..\\", "");
        }
        return clean;
    }
}
