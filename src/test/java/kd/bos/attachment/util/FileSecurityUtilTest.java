/*
 * Checks that getSecurityHeader cleans a file name for use in a header and that the close and
 * delete helpers act on real temporary files.
 */
package kd.bos.attachment.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class FileSecurityUtilTest {

    @Test
    void headerIsCleanedAndFilesAreClosedAndDeleted() throws IOException {
        // Slash, star, quote, question mark, colon, angle brackets, bar, CR and LF are removed;
        // the space stays.
        assertEquals("report 2024.xlsx", FileSecurityUtil.getSecurityHeader("re/p*o\"r?t: <2024>|\r\n.xlsx"));

        File file = File.createTempFile("a3-", ".txt");
        FileInputStream in = new FileInputStream(file);
        FileSecurityUtil.safeClose(in);
        assertThrows(IOException.class, in::read);
        FileSecurityUtil.safeDeleteFile(file);
        assertFalse(file.exists());
        // Deleting a file that is already gone is expected not to throw.
        FileSecurityUtil.safeDeleteFile(file);

        File temp = File.createTempFile("a3-", ".tmp");
        FileSecurityUtil.safeDeleteFileWithOutException(temp);
        assertFalse(temp.exists());
    }
}
