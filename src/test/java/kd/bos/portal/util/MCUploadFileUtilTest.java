/*
 * Tests uploading a web-client file to the server named by mc.server.url. A local MCServer writes
 * received files under a temp folder and records the form fields of each upload. One test checks
 * the stored content and every field. The other checks that a missing URL, a refused login and a
 * status-false reply each give false and store no file.
 */
package kd.bos.portal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import kd.bos.mc.MCServer;
import kd.bos.portal.model.MCUploadFileInfo;
import kd.bos.portal.service.IMCUploadFileService;
import kd.bos.service.ServiceFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MCUploadFileUtilTest {

    @TempDir
    Path folder;

    /**
     * The URL and timeouts are system properties, so they are cleared after each test to keep the
     * tests independent.
     */
    @AfterEach
    void clearSettings() {
        System.clearProperty("mc.server.url");
        System.clearProperty("mcupload_connectionTimeout");
        System.clearProperty("mcupload_readTimeout");
    }

    /**
     * A null content leaves the input stream unset, which the last case of the second test uses to
     * get a status-false reply.
     */
    private static MCUploadFileInfo info(String content) {
        MCUploadFileInfo info = new MCUploadFileInfo();
        info.setIsv("kingdee");
        info.setTenantId("tenant1");
        info.setDcid("dc9");
        info.setKeys("k1,k2");
        info.setName("logo.png");
        info.setServerType("attachment");
        info.setFileServerPath("/tenant1/logo.png");
        info.setDestPath("webclient/img");
        info.setNeedUpdate(true);
        if (content != null) {
            info.setInputStream(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        }
        return info;
    }

    @Test
    void fileArrivesWithItsFields() throws Exception {
        // Passing "0" lets the server log in and issue a token; start(folder) alone refuses the
        // login, as the second test shows.
        try (MCServer mc = MCServer.start(folder, "0")) {
            System.setProperty("mc.server.url", mc.url());
            System.setProperty("mcupload_connectionTimeout", "5000");
            System.setProperty("mcupload_readTimeout", "5000");

            // Goes through the service from ServiceFactory. The content holds a non-ASCII
            // character, CRLF and a leading "--", and the read-back below shows it arrives byte
            // for byte.
            assertTrue(ServiceFactory.getService(IMCUploadFileService.class).setWebClientFiles(info("PNG\u00e9\r\n--data")));

            // The file is stored at destPath joined with name, under the server's folder.
            assertEquals("PNG\u00e9\r\n--data", Files.readString(folder.resolve("webclient/img/logo.png")));
            // Fields arrive under the server's own names, such as tenantid, dcId and needupdate,
            // and the boolean needUpdate arrives as the string "true".
            Map<String, String> fields = mc.uploads().get(0);
            assertEquals("kingdee", fields.get("isv"));
            assertEquals("tenant1", fields.get("tenantid"));
            assertEquals("dc9", fields.get("dcId"));
            assertEquals("k1,k2", fields.get("keys"));
            assertEquals("logo.png", fields.get("name"));
            assertEquals("attachment", fields.get("servertype"));
            assertEquals("/tenant1/logo.png", fields.get("fileserverpath"));
            assertEquals("true", fields.get("needupdate"));
        }
    }

    @Test
    void noServerUrlRefusedLoginOrStatusFalseGiveFalse() throws Exception {
        // With mc.server.url unset, the call returns false.
        assertFalse(MCUploadFileUtil.setWebClientFiles(info("x")));
        // the server logs in no tenant "0", so no token is issued
        try (MCServer mc = MCServer.start(folder)) {
            System.setProperty("mc.server.url", mc.url());
            assertFalse(MCUploadFileUtil.setWebClientFiles(info("x")));
        }
        // no file part: the server answers status false with its message
        try (MCServer mc = MCServer.start(folder, "0")) {
            System.setProperty("mc.server.url", mc.url());
            assertFalse(MCUploadFileUtil.setWebClientFiles(info(null)));
            assertTrue(mc.uploads().isEmpty());
        }
        // None of the three failing calls created the destination folder.
        assertFalse(Files.exists(folder.resolve("webclient")));
    }
}
