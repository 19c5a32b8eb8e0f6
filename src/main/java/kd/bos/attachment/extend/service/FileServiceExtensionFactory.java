/*
 * Resolves the IFileServiceExtension implementation named by a system property, or uses a built-in
 * default. The default returns no upload domain and passes download URLs through unchanged. Each
 * call reads the property and builds a new instance, so nothing is cached.
 */
package kd.bos.attachment.extend.service;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FileServiceExtensionFactory {
    private static Log logger = LogFactory.getLog(FileServiceExtensionFactory.class);
    private static final String CLASSNAME_KEY = "file.service.ext.impl.classname";

    public static IFileServiceExtension getFileServiceExtension() {
        String className = System.getProperty(CLASSNAME_KEY);
        if (StringUtils.isNotBlank(className)) {
            try {
                // Needs a public no-argument constructor. Failures are caught and fall back to the
                // default, including a class that does not implement the interface.
                return (IFileServiceExtension) Class.forName(className).newInstance();
            } catch (Exception e) {
                logger.error("init class " + className + " error:", e);
            }
        }
        return getDefaultFileServiceExtension();
    }

    public static IFileServiceExtension getDefaultFileServiceExtension() {
        return new DefaultFileServiceExtension();
    }

    static class DefaultFileServiceExtension implements IFileServiceExtension {
        @Override
        public String getUploadDomainUrl() {
            return null;
        }

        @Override
        public String getDownloadUrl(String sourceUrl) {
            return sourceUrl;
        }
    }

}
