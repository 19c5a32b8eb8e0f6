package kd.bos.service.upgrade;

/** Stand-in for the platform's kd.bos.service.upgrade.UpgradeResult: outcome and log of an upgrade step. */
public class UpgradeResult {

    private boolean success;
    private String log;

    public void setLog(String log) {
        this.log = log;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    // host setup: read the outcome
    public String getLog() {
        return log;
    }

    public boolean isSuccess() {
        return success;
    }
}
