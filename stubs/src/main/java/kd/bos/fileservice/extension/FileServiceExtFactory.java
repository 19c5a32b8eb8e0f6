package kd.bos.fileservice.extension;

import kd.bos.fileservice.FileServiceFactory;

/** Stand-in for the platform's kd.bos.fileservice.extension.FileServiceExtFactory: the extensions of the two file services. */
public class FileServiceExtFactory {

    public static FileServiceExt getAttachFileServiceExt() {
        return FileServiceFactory.getAttachmentFileService().getFileServiceExt();
    }

    public static FileServiceExt getImageFileServiceExt() {
        return FileServiceFactory.getImageFileService().getFileServiceExt();
    }
}
