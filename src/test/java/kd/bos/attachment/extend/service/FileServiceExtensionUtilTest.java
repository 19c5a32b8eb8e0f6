/*
 * Checks that FileServiceExtensionUtil uses the extension class named by the system property
 * file.service.ext.impl.classname. When the property is unset, or names a class that does not
 * exist, upload URLs come back null and download URLs pass through unchanged.
 */
package kd.bos.attachment.extend.service;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FileServiceExtensionUtilTest {

    public static class CdnExtension implements IFileServiceExtension {
        public String getUploadDomainUrl() {
            return "http://upload.local/";
        }

        public String getDownloadUrl(String sourceUrl) {
            return "http://cdn.local" + sourceUrl;
        }
    }

    @AfterEach
    void clear() {
        // Clearing the property after each test keeps it from affecting other tests in the same
        // JVM.
        System.clearProperty("file.service.ext.impl.classname");
    }

    @Test
    void namedExtensionOrTheDefaultPassThrough() {
        assertNull(FileServiceExtensionUtil.getUploadDomainUrl());
        assertEquals("/a/b.txt", FileServiceExtensionUtil.getDownloadUrl("/a/b.txt"));

        System.setProperty("file.service.ext.impl.classname", CdnExtension.class.getName());
        assertEquals("http://upload.local/", FileServiceExtensionUtil.getUploadDomainUrl());
        assertEquals("http://cdn.local/a/b.txt", FileServiceExtensionUtil.getDownloadUrl("/a/b.txt"));

        // An unknown class must not throw, and the download URL must come back unchanged.
        System.setProperty("file.service.ext.impl.classname", "no.such.Extension");
        assertEquals("/a/b.txt", FileServiceExtensionUtil.getDownloadUrl("/a/b.txt"));
    }
}
