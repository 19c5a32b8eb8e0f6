/*
 * Checks FilePremissionUtil's access checks for stored files, temp files, attachment panels and
 * uploads. It uses grants and data rules saved through HostSetup, bill-file mappings written for
 * each file, and entries put straight into the distributed cache. A granted user reaches files; a
 * missing grant or a data rule that excludes the bill gives a KDException, or a false result with
 * a JSON error body for uploads. An import grant plus a page flag in the cache lets an upload
 * through in place of the upload grant.
 */
package kd.bos.web.actions.utils;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.HostSetup;
import kd.bos.attachment.util.BillFileMappingWriter;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.FieldType;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.jupiter.api.Test;

class FilePremissionUtilTest {

    /**
     * DOWNLOAD and UPLOAD are used as given, both as the permItem of requests and as the item of
     * saved grants.
     */
    private static final String DOWNLOAD = "2NJ5XVVCMBCL";
    private static final String UPLOAD = "2NJ5SR4NUEJ=";
    /**
     * In the cache stub every region shares one key space, so entries put here are the ones the
     * code under test reads.
     */
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("a8");
    /**
     * Receives the response body that HostSetup.response writes, for the upload error JSON.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    private static void grant(String user, String entity, String permItem) {
        HostSetup.save("perm_usergrant", "user", user, "entity", entity, "permitem", permItem, "app", "");
    }

    /** Download parameters of a stored file the bill-file mapping links to the bill. */
    private static Map<String, Object> download(String entity, Object billPkId) {
        // The mapping ties the download URL to the entity and bill primary key, which the check
        // uses to find the bill whose grants and data rules apply.
        AttachmentInfo info = new AttachmentInfo();
        info.setFieldType(FieldType.AttachmentPanel);
        info.setEntityNum(entity);
        info.setAppId("a8app");
        info.setBillPkId(String.valueOf(billPkId));
        info.setDownloadUrl("/tenant1/a8/" + entity + billPkId);
        BillFileMappingWriter.write(List.of(info));
        // The path starts with "//", while the checked result for bd_a8_bill and 0 is
        // "/tenant1/a8/bd_a8_bill0", with one slash.
        return Map.of("path", "//tenant1/a8/" + entity + billPkId, "permItem", DOWNLOAD);
    }

    @Test
    void grantedUserReachesStoredAndTempFiles() throws IOException {
        HostSetup.login("3401");
        grant("3401", "bd_a8_bill", DOWNLOAD);
        assertEquals("/tenant1/a8/bd_a8_bill0", FilePremissionUtil.checkFilePremission(download("bd_a8_bill", 0)));

        // A temp file's check entry under "TempFileCheckId:" plus its id names the entity and bill
        // that the file's access is judged by.
        CACHE.put("TempFileCheckId:a8-t1", "{\"entityNum\":\"bd_a8_bill\",\"billPkId\":\"0\"}");
        String temp = "http://h/tempfile/download.do?configKey=tempfile&id=a8-t1";
        // A temp file URL that passes comes back unchanged.
        assertEquals(temp, FilePremissionUtil.checkFilePremission(Map.of("path", temp, "permItem", DOWNLOAD)));
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameter("id")).thenReturn("a8-t1");
        // Passing means returning without an exception.
        FilePremissionUtil.checkTempFile(request, true);

        // The view's model holds a newly saved bd_a8_bill record.
        FormView view = new FormView("a8-view", new FormShowParameter(), new DataModel(HostSetup.save("bd_a8_bill")));
        assertTrue(FilePremissionUtil.hasAttachmentOpPermission("bd_a8_bill", DOWNLOAD, view, true));
        List<Object> sent = new ArrayList<>();
        // Results go out through the callback, and the first argument of its first call is a map
        // from each operation to a map of its flag.
        FilePremissionUtil.allPermissionQuery(view.getPageCache(), "attachmentpanel", 3401L, "bd_a8_bill",
                (key, method, args) -> sent.add(args[0]), view);
        Map<?, ?> perms = (Map<?, ?>) sent.get(0);
        // Download is true because it was granted. Delete is false because no delete grant was
        // saved.
        assertEquals(true, ((Map<?, ?>) perms.get("download")).get("download"));
        assertEquals(false, ((Map<?, ?>) perms.get("delete")).get("delete"));
        assertEquals("47150e89000000ac", FilePremissionUtil.getPermissionItem("bd_a8_bill", DOWNLOAD));

        // A view whose custom parameter SOURCE is WF, registered under page id a8-wf, has the
        // right even with no model.
        FormShowParameter workflow = new FormShowParameter();
        workflow.setCustomParam("SOURCE", "WF");
        SessionManager.getCurrent().registerView(new FormView("a8-wf", workflow, null));
        assertTrue(FilePremissionUtil.tryGetHasRightValue("a8-wf"));
    }

    @Test
    void refusedUserGetsTheErrorOrTheErrorJson() throws IOException {
        HostSetup.login("3402");
        // No grant exists on bd_a8_locked, so the check throws with the error code "NO
        // Permission!".
        KDException e = assertThrows(KDException.class,
                () -> FilePremissionUtil.checkFilePremission(download("bd_a8_locked", 0)));
        assertEquals("NO Permission!", e.getErrorCode().getCode());

        grant("3402", "bd_a8_rule", DOWNLOAD);
        // The data rule org = 1 limits the granted entity to bills whose org is 1.
        HostSetup.save("perm_datarule", "user", "3402", "entity", "bd_a8_rule", "property", "org", "op", "=", "value", "1");
        Object inside = HostSetup.save("bd_a8_rule", "org", "1").getPkValue();
        Object outside = HostSetup.save("bd_a8_rule", "org", "2").getPkValue();
        // Only the bill with org 1 passes. The bill with org 2 is refused despite the grant.
        assertNotNull(FilePremissionUtil.checkFilePremission(download("bd_a8_rule", inside)));
        assertThrows(KDException.class,
                () -> FilePremissionUtil.checkFilePremission(download("bd_a8_rule", outside)));

        // upload to the bill open on the page the request names: its data rule refuses it
        grant("3402", "bd_a8_rule", UPLOAD);
        SessionManager.getCurrent().registerView(new FormView("a8-rule-page", new FormShowParameter(),
                new DataModel(BusinessDataServiceHelper.loadSingle(outside, "bd_a8_rule"))));
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameter("fId")).thenReturn("bd_a8_rule");
        when(request.getHeader("pageId")).thenReturn("a8-rule-page");
        // Upload refusal is reported by returning false and writing a JSON error that names the
        // entity and the permission item, not by throwing.
        assertFalse(FilePremissionUtil.checkUploadPermission(request, HostSetup.response(body), "", "", UPLOAD));
        assertEquals("{\"description\":\"您没有“bd_a8_rule”的“2NJ5SR4NUEJ=”权限。\",\"status\":\"error\"}",
                body.toString(StandardCharsets.UTF_8));
    }

    @Test
    void uploadFallsBackToTheImportPermission() throws IOException {
        HostSetup.login("3403");
        // The user has no UPLOAD grant, only this import item on the entity.
        grant("3403", "bd_a8_import", "4730fc9f000003ae");
        // The flag key is "import_" plus the entity, "_" and the page id, and it is what allows
        // the import item to stand in for the upload grant.
        CACHE.put("import_bd_a8_import_a8-import-page", "1");
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameter("fId")).thenReturn("bd_a8_import");
        when(request.getHeader("pageId")).thenReturn("a8-import-page");

        // On success nothing is written to the response.
        assertTrue(FilePremissionUtil.checkUploadPermission(request, HostSetup.response(body), "", "", UPLOAD));
        assertEquals(0, body.size());
        // The check removes the flag, so it does not remain in the cache after one use.
        assertNull(CACHE.get("import_bd_a8_import_a8-import-page"));
    }
}
