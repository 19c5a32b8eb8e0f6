package kd.bos.log.api;

/** Stand-in for the platform's kd.bos.log.api.AppLogInfo: one business operation log entry. */
public class AppLogInfo {

    private String bizAppID;
    private String bizObjID;
    private String opName;
    private String opDescription;

    public void setBizAppID(String bizAppId) {
        this.bizAppID = bizAppId;
    }

    public void setBizObjID(String formId) {
        this.bizObjID = formId;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpDescription(String opDesc) {
        this.opDescription = opDesc;
    }

    // host setup: getters to read the kept entries
    public String getBizAppID() {
        return bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public String getOpName() {
        return opName;
    }

    public String getOpDescription() {
        return opDescription;
    }
}
