package kd.bos.exception;

/** Stand-in for the platform's kd.bos.exception.KDBizException: a KDException for business rule failures. */
public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
