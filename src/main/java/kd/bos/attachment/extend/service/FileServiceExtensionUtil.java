/*
 * Static shortcuts that resolve the extension anew through the factory on each call and forward to
 * it.
 */
package kd.bos.attachment.extend.service;

public class FileServiceExtensionUtil {

    public static String getUploadDomainUrl() {
        return FileServiceExtensionFactory.getFileServiceExtension().getUploadDomainUrl();
    }

    public static String getDownloadUrl(String sourceUrl) {
        return FileServiceExtensionFactory.getFileServiceExtension().getDownloadUrl(sourceUrl);
    }

}
