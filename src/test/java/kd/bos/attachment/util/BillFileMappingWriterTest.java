/*
 * Tests how BillFileMappingWriter records, in bos_bill_file_mapping, which bill refers to a stored
 * file. write works at once on a list of AttachmentInfo and returns the new records' primary keys;
 * syncWriteFileBillMapping works in the background, so the tests poll or wait on a latch before
 * checking. mappings() reads the records for one path, and each test logs in as its own user.
 */
package kd.bos.attachment.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kd.bos.HostSetup;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.FieldType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.web.actions.utils.FilePremissionUtil;
import org.junit.jupiter.api.Test;

class BillFileMappingWriterTest {

    /**
     * An attachment-panel info for bd_a6_bill with a fixed attachment pk; only the download URL
     * and the bill pk vary between uses.
     */
    private static AttachmentInfo info(String url, String billPkId) {
        AttachmentInfo info = new AttachmentInfo();
        info.setFieldType(FieldType.AttachmentPanel);
        info.setEntityNum("bd_a6_bill");
        info.setAppId("a6app");
        info.setFieldKey("attachmentpanel");
        info.setAttPkId(7L);
        info.setBillPkId(billPkId);
        info.setDownloadUrl(url);
        return info;
    }

    private static DynamicObject[] mappings(String path) {
        return BusinessDataServiceHelper.load("bos_bill_file_mapping", "bizobj,filename,filelocation,syncstatus,creator,billpkid",
                new QFilter[] { new QFilter("path", "=", path) });
    }

    @Test
    void writeKeepsOneRecordPerStoredFile() {
        HostSetup.login("3301");
        String url = "http://h/attachment/download.do?path=%2Ftenant1%2Fa6%2Fw.txt";
        // The picture field's info gets its app id filled in but, as checked below, no mapping
        // record.
        AttachmentInfo picture = BillFileMappingWriter.createAttachInfoForPicture(
                new DataModel(HostSetup.save("bd_a6_bill")), "photo", FieldType.Picture, "/tenant1/a6/p.png");

        // Only the attachment download URL yields a record; the picture and the tempfile URL are
        // skipped, so one pk comes back.
        Object[] pks = BillFileMappingWriter.write(List.of(info(url, "0"), picture,
                info("http://h/tempfile/download.do?configKey=tempfile&id=a6", "1")));

        assertEquals(1, pks.length);
        // Path and file name come from the decoded path parameter; location 1, status Success and
        // the logged-in user as creator are expected.
        DynamicObject record = mappings("/tenant1/a6/w.txt")[0];
        assertEquals("bd_a6_bill", record.getDynamicObject("bizobj").getString("number"));
        assertEquals("w.txt", record.getString("filename"));
        assertEquals("1", record.getString("filelocation"));
        assertEquals("Success", record.getString("syncstatus"));
        assertEquals(3301L, record.get("creator"));
        assertEquals("a6app", picture.getAppId());
        assertEquals(0, mappings("/tenant1/a6/p.png").length);

        // Writing the same path again with bill pk 55 updates the one record instead of adding
        // another, and a repeat returns no new pks.
        BillFileMappingWriter.write(List.of(info(url, "55")));
        assertEquals(0, BillFileMappingWriter.write(List.of(info(url, "55"))).length);
        DynamicObject[] records = mappings("/tenant1/a6/w.txt");
        assertEquals(1, records.length);
        assertEquals(55L, records[0].get("billpkid"));
        // Removal accepts the path with a query suffix and still deletes the record stored without
        // it.
        BillFileMappingWriter.removeMappingRecord("/tenant1/a6/w.txt?v=1", "attachment");
        assertEquals(0, mappings("/tenant1/a6/w.txt").length);
    }

    @Test
    void backgroundWriteFindsPanelAndFieldReferences() throws InterruptedException {
        HostSetup.login("3302");
        String path = "/tenant1/a6/bg.txt";
        // Two references to one path: an attachment row naming bill 88 of bd_a6_bill, and a field
        // attachment whose reference row names bill 99 of bd_a6_other.
        HostSetup.save("bos_attachment", "ffileid", path, "fbilltype", "bd_a6_bill", "finterid", "88",
                "fattachmentname", "bg.txt", "fattachmentpanel", "attachmentpanel");
        DynamicObject field = HostSetup.save("bd_attachment", "url", path, "name", "bg.txt");
        HostSetup.save("bd_attachment_ref", "attachmentid", field.getPkValue(), "refentity", "bd_a6_other",
                "attkey", "attfield", "billpkid", 99L, "entrypkid", 5L);

        BillFileMappingWriter.syncWriteFileBillMapping(path);
        BillFileMappingWriter.syncWriteFileBillMapping(List.of(info("/tenant1/a6/list.txt", "66")));

        // Polls up to 100 times at 50 ms, about five seconds, until the background writes have
        // produced two records for the path and one for the list path.
        for (int i = 0; i < 100 && (mappings(path).length != 2 || mappings("/tenant1/a6/list.txt").length != 1); i++) {
            Thread.sleep(50);
        }
        List<String> refs = new ArrayList<>();
        for (Map<String, Object> ref : FilePremissionUtil.getFileRefListByPath(path, false)) {
            refs.add(ref.get("entityNum") + ":" + ref.get("billPkId"));
        }
        // Sorting makes the check independent of the order in which the refs come back.
        refs.sort(null);
        assertEquals(List.of("bd_a6_bill:88", "bd_a6_other:99"), refs);
        assertEquals(2, mappings(path).length);
        assertTrue(FilePremissionUtil.getFileRefListByPath("/tenant1/a6/list.txt", false).get(0).containsValue(66L));
    }

    @Test
    void aFailedLookupDropsItsSyncingRecord() throws InterruptedException {
        HostSetup.login("3303");
        String path = "/tenant1/a6/nobill.txt";
        HostSetup.save("bos_attachment", "ffileid", path, "fattachmentname", "nobill.txt");
        CountDownLatch failed = new CountDownLatch(1);
        // The background failure surfaces as an uncaught exception; a handler counting down the
        // latch lets the test wait for it, and finally restores the previous handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed.countDown());
        try {
            BillFileMappingWriter.syncWriteFileBillMapping(path);
            assertTrue(failed.await(5, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // After the failure no mapping record remains for the path.
        assertEquals(0, mappings(path).length);
    }
}
