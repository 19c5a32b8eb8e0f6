/*
 * Checks how AttachmentOpLogUtil builds an AttachmentInfo from an open bill page and a stored
 * path, and its string helpers for descriptions, URL paths, location types, extensions and real
 * paths.
 */
package kd.bos.attachment.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.bos.HostSetup;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.FieldType;
import org.junit.jupiter.api.Test;

class AttachmentOpLogUtilTest {

    @Test
    void attachmentInfoFromAnOpenBillView() {
        HostSetup.login("3201");
        DynamicObject bill = HostSetup.save("bd_a5_bill", "billno", "A5-001");
        FormView view = new FormView("a5-page", new FormShowParameter(), new DataModel(bill));

        // The query suffix is dropped from the path, so the file name is photo.png; entity, app
        // id, pk and bill number come from the saved bill.
        AttachmentInfo info = AttachmentOpLogUtil.packageAttachmentInfo(view, "photo", FieldType.Picture,
                AttachmentType.Image, "/tenant1/a5/photo.png?v=1");

        assertEquals("bd_a5_bill", info.getEntityNum());
        assertEquals("a5app", info.getAppId());
        assertEquals(String.valueOf(bill.getPkValue()), info.getBillPkId());
        assertEquals("photo.png", info.getFileName());
        assertEquals("A5-001", info.getBillno());
        assertEquals("web", info.getClient());
    }

    @Test
    void descriptionsPathsAndTypes() {
        assertEquals("备注：hi", AttachmentOpLogUtil.genOpDescription(AttachmentOpType.Mark, "hi"));
        // The path parameter is URL-decoded: %2B becomes + and the doubled leading slash becomes
        // one.
        assertEquals("/tenant1/a5/a+b.txt", AttachmentOpLogUtil.getPathFromUrl(
                "http://h/attachment/download.do?path=%2F%2Ftenant1%2Fa5%2Fa%2Bb.txt&id=1", "1"));
        // A tempfile download URL gives location type 0; the V1 method gives 2 for an export URL
        // with templateid.
        assertEquals("0", AttachmentOpLogUtil.getLocationTypeByUrl("http://h/tempfile/download.do?configKey=c&id=1"));
        assertEquals("2", AttachmentOpLogUtil.getLocationTypeByUrlV1("http://h/export.do?templateid=7"));
        // Only the text after the last dot counts as the extension.
        assertEquals("txt", AttachmentOpLogUtil.getExtFromFileName("a.b.txt"));
        assertEquals("/tenant1/a5/b.txt", AttachmentOpLogUtil.getRealPath("/tenant1/a5/b.txt?v=1", FieldType.AttachmentEdit));
    }
}
