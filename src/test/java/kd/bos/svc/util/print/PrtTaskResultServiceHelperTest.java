/*
 * Saves print task results through PrtTaskResultServiceHelper and reads them back. A temp task and
 * a stored task with two attachments are read by id, and the polling lookup loopGetPrtResult
 * returns as soon as the task exists. For an unknown id it waits out its time budget and returns
 * an empty tuple.
 */
package kd.bos.svc.util.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.HostSetup;
import kd.bos.dataentity.Tuple;
import kd.bos.svc.util.print.PrtTaskResult.Attach;
import org.junit.jupiter.api.Test;

class PrtTaskResultServiceHelperTest {

    /**
     * Every task belongs to user 7201 and form bill72. The disk type is "2" for a temp task and
     * "1" for a stored one, and each attachment id x gives the file name x.pdf and the path
     * /p/x.pdf.
     */
    private static PrtTaskResult task(String taskId, boolean temp, String... attachIds) {
        PrtTaskResult task = new PrtTaskResult();
        task.setTaskId(taskId);
        task.setTemp(temp);
        task.setUserId("7201");
        task.setFormId("bill72");
        task.setDiskType(temp ? "2" : "1");
        for (String attachId : attachIds) {
            Attach attach = new Attach();
            attach.setAttachId(attachId);
            attach.setFileName(attachId + ".pdf");
            attach.setFilePath("/p/" + attachId + ".pdf");
            task.addAttach(attach);
        }
        return task;
    }

    @Test
    void tempAndStoredTasksReadBack() {
        HostSetup.login("7201");
        PrtTaskResultServiceHelper.savePrtResult(task("7201001", true, "7201001"));
        PrtTaskResultServiceHelper.savePrtResult(task("7201002", false, "a", "b"));

        PrtTaskResult temp = PrtTaskResultServiceHelper.getPrtResult("7201001");
        assertTrue(temp.isTemp());
        assertEquals("/p/7201001.pdf", temp.getAttach().get(0).getFilePath());
        // The temp task already exists, so the loop finds it without waiting. Item 2 of the tuple
        // is its attachment.
        Tuple<PrtTaskResult, Attach> found = PrtTaskResultServiceHelper.loopGetPrtResult("7201001", 1000);
        assertEquals("7201001.pdf", found.getItem2().getFileName());

        PrtTaskResult stored = PrtTaskResultServiceHelper.getPrtResult("7201002");
        assertEquals("7201", stored.getUserId());
        assertEquals("bill72", stored.getFormId());
        assertEquals("1", stored.getDiskType());
        // Attachments come back in the order they were added, so "b" is second.
        assertEquals(2, stored.getAttach().size());
        assertEquals("/p/b.pdf", stored.getAttach().get(1).getFilePath());
        // With true, the stored task 7201002 is not found.
        assertNull(PrtTaskResultServiceHelper.getPrtResult("7201002", true));
    }

    @Test
    void loopWithoutTaskEndsAfterItsTime() {
        long start = System.currentTimeMillis();
        // No task 7202001 was ever saved, so the loop runs until its 300 ms budget is spent.
        Tuple<PrtTaskResult, Attach> none = PrtTaskResultServiceHelper.loopGetPrtResult("7202001", 300);

        long took = System.currentTimeMillis() - start;
        // The upper bound of 3 s shows that the loop stops soon after its budget instead of
        // running on.
        assertTrue(took >= 300 && took < 3000, "took " + took);
        // The result is a tuple with both items null, not a null tuple.
        assertNull(none.getItem1());
        assertNull(none.getItem2());
    }
}
