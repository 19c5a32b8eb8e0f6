/*
 * Exercises PrintFileUtil's ways of storing print output and reading it back. A PDF becomes a temp
 * print task with an absolute download URL, while other files go to the temp file cache with a
 * check entry in the distributed cache. A DingTalk mobile session adds an attachment flag, and
 * file-server paths are written, read back and normalized. The context URL comes from a tenant
 * system property or the client path. Each test logs in first, because the stored tasks and check
 * entries carry the current user.
 */
package kd.bos.svc.util.print;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.HostSetup;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.session.SessionDAOFactory;
import kd.bos.svc.util.print.PrtTaskResult.Attach;
import org.junit.jupiter.api.Test;

class PrintFileUtilTest {

    /**
     * Finds the first "?name=" or "&name=" and returns the text up to the next "&". For
     * "...?taskId=5&attachId=9" and name attachId it gives "9". A missing parameter fails the
     * test, with the URL as the message.
     */
    private static String param(String url, String name) {
        Matcher m = Pattern.compile("[?&]" + name + "=([^&]+)").matcher(url);
        assertTrue(m.find(), url);
        return m.group(1);
    }

    private static byte[] read(InputStream in) throws IOException {
        // try-with-resources on the parameter closes the stream once it has been read.
        try (in) {
            return in.readAllBytes();
        }
    }

    @Test
    void pdfBecomesTempPrintTaskOtherFilesTempFileUrl() throws IOException {
        HostSetup.login("7101");
        byte[] pdf = "%PDF-7101".getBytes();
        // The four-argument form for a PDF yields an absolute URL that points to a temp print
        // task, not to the temp file cache.
        String pdfUrl = PrintFileUtil.byteToTempUrl("bill.pdf", "app71", "bill71", pdf);

        assertTrue(pdfUrl.startsWith("http://localhost:8080/print/download.do?tempAttach=true&taskId="), pdfUrl);
        assertFalse(pdfUrl.contains("downloadAttach"));
        // The true argument reads the task as a temp task. The stored task in
        // PrtTaskResultServiceHelperTest is not found that way.
        PrtTaskResult task = PrtTaskResultServiceHelper.getPrtResult(param(pdfUrl, "taskId"), true);
        Attach attach = task.getAttach().get(0);
        assertEquals(param(pdfUrl, "attachId"), attach.getAttachId());
        assertEquals("bill.pdf", attach.getFileName());
        // The task saved for logged-in user 7101 passes the check, although no grant has been
        // saved in this test.
        assertTrue(PrintPermissionUtil.checkPermission(false, task));
        assertArrayEquals(pdf, read(PrintFileUtil.getFileInputStream(attach.getFilePath(), task.getDiskType())));

        byte[] xlsx = "xlsx-7101".getBytes();
        // With the extra false argument, a non-PDF file gives a relative temp-file URL whose id
        // keys a check entry.
        String url = PrintFileUtil.byteToTempUrl("bill.xlsx", "app71", "bill71", xlsx, false);
        assertTrue(url.startsWith("tempfile/download.do?configKey=tempfile&id="), url);
        // The check entry sits under "PrintCheckId:" plus the temp file id and holds the user,
        // form and app as JSON.
        String check = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("")
                .get("PrintCheckId:" + param(url, "id"));
        assertEquals(Map.of("userId", "7101", "formId", "bill71", "appId", "app71"),
                SerializationUtils.fromJsonString(check, Map.class));
        // Only the query part "configKey=tempfile&id=..." goes to the one-argument
        // getFileInputStream, which reads the temp file back.
        assertArrayEquals(xlsx, read(PrintFileUtil.getFileInputStream(url.substring(url.indexOf('?') + 1))));
    }

    @Test
    void dingTalkSessionDownloadsPdfAsAttachment() {
        RequestContext ctx = HostSetup.login("7102");
        ctx.setGlobalSessionId("session-7102");
        // The session attribute client=MOBILE-DD on the context's global session is what marks the
        // request as coming from DingTalk mobile.
        SessionDAOFactory.getSessionDAO("session-7102").setAttribute("client", "MOBILE-DD");

        String url = PrintFileUtil.saveAsPrintTempUrl(new ByteArrayInputStream(new byte[]{1}), "a.pdf", false);

        // In such a session the URL is relative and ends with downloadAttach=true, unlike the
        // first test's PDF URL.
        assertTrue(url.startsWith("print/download.do?tempAttach=true&taskId=") && url.endsWith("&downloadAttach=true"), url);
    }

    @Test
    void fileServerFilesReadBackAndPathsAreChecked() throws IOException {
        RequestContext ctx = HostSetup.login("7103");
        byte[] data = "stored-7103".getBytes();
        // The file lands under the tenant and account printfile folder and keeps its .pdf
        // extension.
        String path = PrintFileUtil.bytesToFileUrl("report.pdf", data);

        assertTrue(path.startsWith("/tenant1/acct1/printfile/") && path.endsWith(".pdf"), path);
        assertArrayEquals(data, read(PrintFileUtil.getFileInputStream(path)));
        // normalize returns an already-normal path unchanged and refuses a path with a ".."
        // segment by throwing KDException.
        assertEquals(path, PrintFileUtil.normalize(path));
        assertThrows(KDException.class, () -> PrintFileUtil.normalize("/a/../b.pdf"));
        // The system property domain.contextUrl.<tenant code> is used while it is set, and a
        // trailing slash is added to it.
        ctx.setTenantCode("t7103");
        System.setProperty("domain.contextUrl.t7103", "http://localhost:7103/t");
        try {
            assertEquals("http://localhost:7103/t/", PrintFileUtil.getDomainContextUrl());
        } finally {
            // Clearing it in finally keeps the tenant URL from leaking into other tests, even if
            // the assertion fails.
            System.clearProperty("domain.contextUrl.t7103");
        }
        // Once the property is gone, the client's full context path set on the context is used,
        // again with a "/" appended.
        ctx.setClientFullContextPath("http://host7103/ierp");
        assertEquals("http://host7103/ierp/", PrintFileUtil.getDomainContextUrl());
    }
}
