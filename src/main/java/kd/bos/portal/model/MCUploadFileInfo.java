/*
 * Mutable description of one web-client file handed to IMCUploadFileService. It holds owner and
 * location strings, an update flag and the file content as a stream. Getters return fields as they
 * were set, without checks. Unlike the other DTOs it is not Serializable, and it holds a live
 * stream.
 */
package kd.bos.portal.model;

import java.io.InputStream;

/**
 * 上传到管理中心（MC）的 web 客户端文件信息
 */
public class MCUploadFileInfo {
    private String isv;
    private String tenantId;
    private String dcid;
    private String keys;
    private String name;
    private String fileServerPath;
    private String serverType;
    private String destPath;
    /**
     * Defaults to false until set.
     */
    private boolean needUpdate;
    /**
     * 文件内容，由读取方关闭
     */
    private InputStream inputStream;

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getDcid() {
        return dcid;
    }

    public void setDcid(String dcid) {
        this.dcid = dcid;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileServerPath() {
        return fileServerPath;
    }

    public void setFileServerPath(String fileServerPath) {
        this.fileServerPath = fileServerPath;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    /**
     * Returns the same stream every time, so after one reader consumes it a second reader sees
     * only what remains.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Replacing the stream does not close the one it held before.
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
