/*
 * Static helpers for handling download files: one strips characters that are not allowed from a
 * response header value, and the others close a stream or delete a file without letting errors
 * reach the caller. A null argument makes each helper return or do nothing. The close and first
 * delete helper log failures, while the last delete ignores the result.
 */
package kd.bos.attachment.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FileSecurityUtil {

    /**
     * Matches slash, backslash, asterisk, double quote, question mark, colon, angle brackets,
     * pipe, carriage return and line feed.
     */
    private static final String regex = "[/\\\\*\"?:<>|\r\n]";
    private static final Log log = LogFactory.getLog(FileSecurityUtil.class);

    /**
     * 去除Response Header中包含非法字符的内容
     * @param sourceHeader 传入的未处理的header信息
     * @return 处理后合法的字符串
     */
    public static String getSecurityHeader(String sourceHeader) {
        if (sourceHeader == null) {
            return sourceHeader;
        }
        Pattern pa = Pattern.compile(regex);
        Matcher matcher = pa.matcher(sourceHeader);
        // Every match is removed, e.g. "a/b:c.txt" becomes "abc.txt".
        if (matcher.find()) {
            sourceHeader = matcher.replaceAll("");
        }
        return sourceHeader;
    }

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                log.error(e);
            }
        }
    }


    public static void safeDeleteFile(File file) {
        if (file != null) {
            try {
                // Files.delete throws when the file is missing or cannot be deleted; that
                // IOException is only logged.
                Files.delete(file.toPath());
            } catch (IOException e) {
                log.error(e);
            }
        }
    }

    public static void safeDeleteFileWithOutException(File file) {
        if (file != null) {
            // The boolean from File.delete is ignored, so a failed delete goes unnoticed.
            file.delete();
        }
    }
}
