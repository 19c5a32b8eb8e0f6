package kd.bos.fileservice;

import java.io.File;

/**
 * Stand-in for the platform's kd.bos.fileservice.FileServiceFactory: the attachment and image file
 * services, kept in the sub-folders "attachment" and "image" of the folder named by
 * -Dfileservice.root (default: java.io.tmpdir/fileservice).
 */
public class FileServiceFactory {

    private static final File ROOT = new File(System.getProperty("fileservice.root",
            new File(System.getProperty("java.io.tmpdir"), "fileservice").getPath()));
    private static final FileService ATTACHMENT = new FileService(new File(ROOT, "attachment"));
    private static final FileService IMAGE = new FileService(new File(ROOT, "image"));

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }

    public static FileService getImageFileService() {
        return IMAGE;
    }
}
