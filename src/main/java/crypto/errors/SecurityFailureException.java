/*
 * GeneralSecurityException subtype with message-only and message-plus-cause constructors, so
 * callers can catch it along with other security errors.
 */
package crypto.errors;

import java.security.GeneralSecurityException;

public class SecurityFailureException extends GeneralSecurityException {

    public SecurityFailureException(String em) {
        super(em);
    }

    public SecurityFailureException(String em, Throwable throwable) {
        super(em, throwable);
    }
}
