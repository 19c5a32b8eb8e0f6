/*
 * Cleans file path parameters from web requests before resolving them to real storage paths.
 * dealPathParam rejects paths containing parent-directory sequences, angle brackets or double
 * quotes, strips a &kdedcba= suffix and ?v= version markers, then checks again. dealPath also maps
 * the cleaned path through the image or attachment file service and checks the result once more.
 */
package kd.bos.web.actions.utils;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FilePathUtil {

    private static String[] illegalChars = new String[]{"../", "..\\","<", ">", "\"" };
    private static Log log= LogFactory.getLog(FilePathUtil.class);

    public static String dealPathParam(String path){
        if (containsIllegalChar(path)) {
            // A null path passes this check and then throws NullPointerException at the contains
            // call below.
            throw new KDException(new ErrorCode("ILLEGAL_PATH", "PATH_CONTAINS_ILLEGAL_CHAR"), new Object[0]);
        }
        if (path.contains("&kdedcba=")) {
            // Everything from the last occurrence onward is cut, e.g. "a/b.png&kdedcba=1" becomes
            // "a/b.png".
            path = path.substring(0, path.lastIndexOf("&kdedcba="));
        }
        if(path.contains("?v=1")){
            // "?v=1.0" is removed before "?v=1", so "x?v=1.0" becomes "x" rather than "x.0".
            path = path.replace("?v=1.0","");
            path = path.replace("?v=1","");
        }
        if(path.contains("?v=0.5")){
            path = path.replace("?v=0.5","");
        }
        // Removals can join fragments into a forbidden sequence, e.g. ".?v=1./" becomes "../", so
        // the check is repeated.
        if (containsIllegalChar(path)) {
            throw new KDException(new ErrorCode("ILLEGAL_PATH", "PATH_CONTAINS_ILLEGAL_CHAR"), new Object[0]);
        }
        return path;
    }

    public static String dealPath(String path, String source) {
        path = dealPathParam(path);
        // Any other source, including null, resolves through the attachment service.
        if("image".equals(source)){
            path = FileServiceExtFactory.getImageFileServiceExt().getRealPath(path);
        }else{
            path = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(path);
        }
        log.info("kd.bos.web.actions.utils.FilePathUtil.dealPath\uff1a"+path);
        if (containsIllegalChar(path)) {
            throw new KDException(new ErrorCode("ILLEGAL_PATH", "PATH_CONTAINS_ILLEGAL_CHAR"), new Object[0]);
        }
        return path;
    }

    private static Boolean containsIllegalChar(String path){
       if (path == null) {
            return Boolean.FALSE;
       }
       for (String illegalChar : illegalChars){
           if (path.contains(illegalChar)) {
               return Boolean.TRUE;
           }
       }
       return Boolean.FALSE;
    }

    /**
     * 获取文件扩展名
     */
    public static String getFileExt(String filename){
        // A null name, a name with no dot, or a name ending in a dot is returned unchanged;
        // "a.tar.gz" yields "gz".
        if (filename == null || !filename.contains(".") || filename.endsWith(".")) {
            return filename;
        }
        return filename.substring(filename.lastIndexOf(".")+1);
    }

}
