/*
 * Outcome of an operation run after second-password authentication: a success flag plus an error
 * message for failures.
 */
package kd.bos.login.auth.pojo;

import java.io.Serializable;

/**
 * 二级密码认证后执行操作的结果
 */
public class SecondAuthResult implements Serializable {

    private boolean success;
    /**
     * Stays null on success, and also when the operation returned no result at all.
     */
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
