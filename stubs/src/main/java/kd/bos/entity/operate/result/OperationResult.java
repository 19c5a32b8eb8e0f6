package kd.bos.entity.operate.result;

/** Stand-in for the platform's OperationResult: whether an operation succeeded, with its message. */
public class OperationResult {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
