/*
 * Walks through deleting a file from the import log. The steps are: recognising a page opened from
 * the log menu, adding that context to a URL, resolving the business app id from its number,
 * checking delete permission before and after a grant, and writing an app log entry.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import kd.bos.HostSetup;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.FormShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.LogServiceStub;
import org.junit.jupiter.api.Test;

class ImportLogDeleteFileUtilTest {

    @Test
    void deleteFromTheImportLogIsCheckedAndLogged() {
        HostSetup.login("3601");
        FormShowParameter show = new FormShowParameter();
        show.setCustomParam("isfromlogmenu", "true");
        show.setAppId("a12app");
        show.setFormId("bd_a12");
        assertTrue(ImportLogDeleteFileUtil.isFromLogMenu(show));
        // wrapUrl appends isfromlogmenu, appId and fId after the existing query, joined with &.
        assertEquals("http://h/x?id=1&isfromlogmenu=true&appId=a12app&fId=bd_a12",
                ImportLogDeleteFileUtil.wrapUrl(show, "http://h/x?id=1"));
        HostSetup.save("bos_devportal_bizapp", "id", "A12ID", "number", "a12app", "bizcloud", "", "masterid", "");
        // Finds the saved bizapp record whose number is a12app and returns its id.
        assertEquals("A12ID", ImportLogDeleteFileUtil.getBizAppId("a12app", "bd_a12"));

        // No grant exists yet, so the check fails, and the message names the entity number.
        assertFalse(ImportLogDeleteFileUtil.checkDeletePermission("A12ID", "bd_a12", ImportLogDeleteFileUtil.DELETE_PERM_ITEM));
        assertEquals("您没有“bd_a12”的删除权限，请联系管理员。", ImportLogDeleteFileUtil.getNoDeletePermissionMsg("bd_a12"));
        // A grant for the logged-in user, entity, permission item and app id makes the same check
        // pass.
        HostSetup.save("perm_usergrant", "user", "3601", "entity", "bd_a12", "permitem",
                ImportLogDeleteFileUtil.DELETE_PERM_ITEM, "app", "A12ID");
        assertTrue(ImportLogDeleteFileUtil.checkDeletePermission("A12ID", "bd_a12", ImportLogDeleteFileUtil.DELETE_PERM_ITEM));

        // The description's %s is filled with the trailing argument, so the logged text contains
        // the file name.
        ImportLogDeleteFileUtil.createAppLog("bd_a12", "A12ID", new MultiLangEnumBridge("删除附件", "a12_0", "bos-svc-common"),
                new MultiLangEnumBridge("删除了文件%s", "a12_1", "bos-svc-common"), "a.xlsx");
        List<AppLogInfo> entries = LogServiceStub.getEntries();
        // The newest entry is the last one in the stub's list.
        AppLogInfo last = entries.get(entries.size() - 1);
        assertEquals("bd_a12", last.getBizObjID());
        assertEquals("删除附件", last.getOpName());
        assertEquals("删除了文件a.xlsx", last.getOpDescription());
    }
}
