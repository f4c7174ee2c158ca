/*
 * An unchecked exception that carries an ErrorCode alongside the message and cause; getErrorCode
 * returns it.
 */
package kd.bos.flydb.common.exception;

public class CoreException extends RuntimeException {

    private final ErrorCode errorCode;

    public CoreException(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
