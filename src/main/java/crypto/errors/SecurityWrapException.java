/*
 * GeneralSecurityException subtype used to turn any throwable into one checked security error
 * type.
 */
package crypto.errors;

import java.security.GeneralSecurityException;

public class SecurityWrapException extends GeneralSecurityException {
    public SecurityWrapException(String message) {
        super(message);
    }

    public SecurityWrapException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A null argument returns normally. An existing SecurityWrapException is rethrown as is, so it
     * is not wrapped twice. Anything else is wrapped with its message, and the original is kept as
     * the cause.
     */
    public static void wrapAndThrow(Throwable th) throws SecurityWrapException {
        if (th == null) return;
        if (th instanceof SecurityWrapException) {
            throw (SecurityWrapException) th;
        } else {
            throw new SecurityWrapException("Wrapped error: " + th.getMessage(), th);
        }
    }
}
