package kd.bos.exception;

/** Stand-in for the platform's kd.bos.exception.LoginErrorCode: error codes of the login area. */
public final class LoginErrorCode {

    /** Argument: the name of the missing setting. */
    public static final ErrorCode loginConfigMissingKey = new ErrorCode("loginConfigMissingKey",
            "Missing configuration: %s");

    private LoginErrorCode() {
    }
}
