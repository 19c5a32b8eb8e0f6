/*
 * FileService.upload reads this bean's path, file name, stream and createNewFileWhenExists flag.
 */
package kd.bos.fileservice;

import java.io.InputStream;

/** Stand-in for the platform's kd.bos.fileservice.FileItem: a bean describing a file to store (name, path, stream). */
public class FileItem {

    private String fileName;
    private String path;
    private InputStream inputStream;
    private String pageId;
    private String appId;
    private String fId;
    private boolean createNewFileWhenExists;

    // host setup: also the super constructor of FileItemExt
    public FileItem(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public boolean isCreateNewFileWhenExists() {
        return createNewFileWhenExists;
    }

    public void setCreateNewFileWhenExists(boolean createNewFileWhenExists) {
        this.createNewFileWhenExists = createNewFileWhenExists;
    }
}
