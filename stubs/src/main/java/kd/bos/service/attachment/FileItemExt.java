package kd.bos.service.attachment;

import java.io.InputStream;

import kd.bos.fileservice.FileItem;

/** Stand-in for the platform's kd.bos.service.attachment.FileItemExt: a FileItem that also says where the file comes from. */
public class FileItemExt extends FileItem {

    private FileSource source;

    public FileItemExt(String fileName, String path, InputStream in) {
        super(fileName, path, in);
    }

    // host setup: read the source back
    public FileSource getSource() {
        return source;
    }

    public void setSource(FileSource source) {
        this.source = source;
    }
}
