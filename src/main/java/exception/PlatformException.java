/*
 * Unchecked exception built from either a detail message or a cause.
 */
package exception;

public final class PlatformException extends RuntimeException {
    public PlatformException(String detailMessage) {
        super(detailMessage);
    }
    public PlatformException(Throwable cause) {
        super(cause);
    }
}
