/*
 * Mutable print-task description with a nested Attach type for its output files. The attach list
 * is never null: it starts empty, setAttach replaces a null argument with an empty list, and
 * addAttach appends to whichever list is current. The getter hands out that live list, so changes
 * made through it alter the task itself.
 */
package kd.bos.svc.util.print;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印任务信息：临时任务以 JSON 存缓存，正式任务存 bos_print_result
 */
public class PrtTaskResult {

    private String taskId;
    private String taskName;
    private String userId;
    private String orgId;
    private String appId;
    private String formId;
    /**
     * 文件存储类型 2:临时文件 其他:附件服务器
     */
    private String diskType;
    private String extType;
    private String serviceN;
    private String printer;
    /**
     * Free text with no values enforced here.
     */
    private String status;
    /**
     * 是否临时任务（存缓存）
     */
    private boolean temp;
    /**
     * Initialized here so that addAttach works on a freshly built task.
     */
    private List<Attach> attach = new ArrayList<>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public String getExtType() {
        return extType;
    }

    public void setExtType(String extType) {
        this.extType = extType;
    }

    public String getServiceN() {
        return serviceN;
    }

    public void setServiceN(String serviceN) {
        this.serviceN = serviceN;
    }

    public String getPrinter() {
        return printer;
    }

    public void setPrinter(String printer) {
        this.printer = printer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isTemp() {
        // Defaults to false.
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public List<Attach> getAttach() {
        // The live list, not a copy.
        return attach;
    }

    public void setAttach(List<Attach> attach) {
        // A non-null list is kept by reference, so later changes by the caller show up here and
        // the other way round. An unmodifiable list makes addAttach throw.
        this.attach = attach == null ? new ArrayList<>() : attach;
    }

    public void addAttach(Attach attach) {
        // Null entries and duplicates are accepted as they are.
        this.attach.add(attach);
    }

    /**
     * 打印任务的文件
     */
    public static class Attach {

        /**
         * All Attach fields are plain strings, null until set. Nothing in this type checks
         * filePath against the task's diskType.
         */
        private String attachId;
        private String fileName;
        /**
         * 文件路径，临时文件形如 configKey=xxx&id=xxx
         */
        private String filePath;
        private String fileType;
        private String source;

        public String getAttachId() {
            return attachId;
        }

        public void setAttachId(String attachId) {
            this.attachId = attachId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
