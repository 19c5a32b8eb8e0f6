/*
 * Carries the details of one upload for a web-client file: tenant and data-centre ids, keys, file
 * name, file-server location, destination path, an update flag and the content stream. It is
 * filled either field by field through setters or all at once from an MCUploadFileInfo. It holds
 * state only and runs no upload logic.
 */
package kd.bos.portal.dto;

import java.io.InputStream;

import kd.bos.portal.model.MCUploadFileInfo;

public class MCUploadFileDto {
    private String isv;
    private String tenantId;
    private String dcid;
    private String keys;
    private String name;
    private String fileServerPath;
    private String serverType;
    private String destPath;
    private boolean needUpdate;
    /**
     * Holds the content to upload. This class never reads or closes the stream, so whoever reads
     * it is responsible for closing it.
     */
    private InputStream inputStream;

    /**
     * A no-argument constructor lets callers build the object empty and fill it through the
     * setters.
     */
    public MCUploadFileDto() {
    }

    /**
     * Copies every field from the info object in a single pass, including the update flag and the
     * stream reference. Fields changed on either object later are not synchronised with the other.
     */
    public MCUploadFileDto(MCUploadFileInfo mcUploadFileInfo) {
        this.isv = mcUploadFileInfo.getIsv();
        this.tenantId = mcUploadFileInfo.getTenantId();
        this.dcid = mcUploadFileInfo.getDcid();
        this.keys = mcUploadFileInfo.getKeys();
        this.name = mcUploadFileInfo.getName();
        this.fileServerPath = mcUploadFileInfo.getFileServerPath();
        this.serverType = mcUploadFileInfo.getServerType();
        this.destPath = mcUploadFileInfo.getDestPath();
        this.needUpdate = mcUploadFileInfo.isNeedUpdate();
        this.inputStream = mcUploadFileInfo.getInputStream();
    }

    public String getIsv() {
        return this.isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getDcid() {
        return this.dcid;
    }

    public void setDcid(String dcid) {
        this.dcid = dcid;
    }

    public String getKeys() {
        return this.keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileServerPath() {
        return this.fileServerPath;
    }

    public void setFileServerPath(String fileServerPath) {
        this.fileServerPath = fileServerPath;
    }

    public String getServerType() {
        return this.serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getDestPath() {
        return this.destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public boolean isNeedUpdate() {
        return this.needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Prints every text field in full, but prints the stream only as true or false for whether it
     * is present. Logging the object therefore never touches the stream.
     */
    public String toString() {
        return "MCUploadFileDto{isv='" + this.isv + '\'' + ", tenantId='" + this.tenantId + '\'' + ", dcid='" + this.dcid + '\'' + ", keys='" + this.keys + '\'' + ", name='" + this.name + '\'' + ", fileServerPath='" + this.fileServerPath + '\'' + ", serverType='" + this.serverType + '\'' + ", destPath='" + this.destPath + '\'' + ", needUpdate=" + this.needUpdate + ", inputStream=" + (null != this.inputStream) + '}';
    }
}
