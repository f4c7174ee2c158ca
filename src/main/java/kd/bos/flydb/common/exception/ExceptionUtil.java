package kd.bos.flydb.common.exception;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Returns t itself when it is a CoreException, null for null, else t wrapped as
     * ServerError_UnexpectedException.
     */
    public static CoreException wrapAsException(Throwable t) {
        if (t == null || t instanceof CoreException) {
            return (CoreException) t;
        }
        return new CoreException(ErrorCode.ServerError_UnexpectedException,
                Exceptions.format(ErrorCode.ServerError_UnexpectedException, new Object[]{String.valueOf(t)}), t);
    }
}
