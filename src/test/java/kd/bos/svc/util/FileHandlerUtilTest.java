/*
 * Tests local export handling and file-server helpers. Files written into a save directory under
 * user.home are zipped, and zipping a later directory with nothing flushed into it throws. A file
 * uploaded to the attachment service can be read back, and becomes unreadable after tryDelFile.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.service.attachment.FileSource;
import org.junit.jupiter.api.Test;

class FileHandlerUtilTest {

    private static InputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    void localFilesAreZippedAndServerFilesDeleted() throws IOException {
        String home = System.getProperty("user.home");
        // user.home is pointed at a temp directory and restored in finally, because createSaveDir
        // builds its path under it.
        System.setProperty("user.home", Files.createTempDirectory("a10-home").toString());
        try {
            File dir = FileHandlerUtil.createSaveDir("export");
            assertTrue(dir.getPath().startsWith(System.getProperty("user.home")));
            // Returns the path of the written file, which keeps the name list.csv.
            String named = FileHandlerUtil.flushToLocal("list.csv", ".csv", bytes("a,b"), dir, false);
            FileHandlerUtil.flushToLocal("tmp", ".txt", bytes("x"), dir, true);
            assertEquals("a,b", Files.readString(new File(named).toPath()));
            // Two entries, one per flushed file, with list.csv stored under its own name.
            try (ZipFile zip = new ZipFile(FileHandlerUtil.createZipForLocal("a10", ".zip", dir, true))) {
                assertEquals(2, zip.size());
                assertTrue(zip.getEntry("list.csv") != null);
            }
            // Zipping the directory returned by a second createSaveDir call, into which nothing
            // was flushed, throws a RuntimeException.
            File empty = FileHandlerUtil.createSaveDir("export");
            assertThrows(RuntimeException.class, () -> FileHandlerUtil.createZipForLocal("a10", ".zip", empty, true));
        } finally {
            System.setProperty("user.home", home);
        }

        FileService service = FileServiceFactory.getAttachmentFileService();
        // upload returns the path under which the service keeps the file; that path is then used
        // to read and delete it.
        String path = service.upload(FileServerUtil.createFileItem("r.txt", "/tenant1/a10/r.txt", bytes("data"),
                FileSource.PRINT_TPL));
        assertEquals("data", new String(service.getInputStream(path).readAllBytes()));
        FileHandlerUtil.tryDelFile(path);
        // The longer overload takes three extra strings; with a null stream the file name still
        // comes back unchanged.
        FileItem item = FileServerUtil.createFileItem("r.txt", path, null, FileSource.PRINT_TPL, "a10app", "bd_a10", "p10");
        assertEquals("r.txt", item.getFileName());
        // After tryDelFile, reading the same path throws UncheckedIOException.
        assertThrows(UncheckedIOException.class, () -> service.getInputStream(path));
    }
}
