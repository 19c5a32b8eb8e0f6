package kd.bos.exception;

import java.util.IllegalFormatException;

/**
 * Stand-in for the platform's kd.bos.exception.KDException: unchecked exception carrying an
 * ErrorCode; the message is the code's message, formatted with String.format when args are given.
 */
public class KDException extends RuntimeException {

    private final ErrorCode errorCode;

    public KDException(String message) {
        super(message);
        this.errorCode = null;
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        if (errorCode == null) {
            return null;
        }
        String message = errorCode.getMessage();
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }
}
