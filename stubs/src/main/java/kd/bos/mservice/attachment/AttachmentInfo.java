/*
 * A bean of plain getters and setters for a stored file and the bill it belongs to; writeMapping
 * starts true, and every other field stays null until a caller sets it.
 */
package kd.bos.mservice.attachment;

import java.util.Date;

/** Stand-in for the platform's kd.bos.mservice.attachment.AttachmentInfo: a bean describing a stored file and the bill it belongs to. */
public class AttachmentInfo {

    private String appId;
    private String attKey;
    private Long attPkId;
    private AttachmentType attSourceType;
    private String billEntryPkId;
    private String billPkId;
    private String billno;
    private String client;
    private Date createTime;
    private String createUserId;
    private String downloadUrl;
    private String entityNum;
    private String ext;
    private String fieldKey;
    private FieldType fieldType;
    private String fileName;
    private Date modifyTime;
    private SyncStatus syncStatus;
    private boolean writeMapping = true;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAttKey(String attKey) {
        this.attKey = attKey;
    }

    public Long getAttPkId() {
        return attPkId;
    }

    public void setAttPkId(Long attPkId) {
        this.attPkId = attPkId;
    }

    public void setAttSourceType(AttachmentType attSourceType) {
        this.attSourceType = attSourceType;
    }

    public String getBillEntryPkId() {
        return billEntryPkId;
    }

    public void setBillEntryPkId(String billEntryPkId) {
        this.billEntryPkId = billEntryPkId;
    }

    public String getBillPkId() {
        return billPkId;
    }

    public void setBillPkId(String billPkId) {
        this.billPkId = billPkId;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public boolean isWriteMapping() {
        return writeMapping;
    }

    // host setup: exclude a file from the mapping table
    public void setWriteMapping(boolean writeMapping) {
        this.writeMapping = writeMapping;
    }

    // host setup: read back the values a caller filled in
    public String getAttKey() {
        return attKey;
    }

    public AttachmentType getAttSourceType() {
        return attSourceType;
    }

    public String getBillno() {
        return billno;
    }

    public String getClient() {
        return client;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getExt() {
        return ext;
    }

    public Date getModifyTime() {
        return modifyTime;
    }
}
