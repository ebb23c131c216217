/*
 * Checked exception that carries only a message and no cause.
 */
package crypto.errors;

public class ProviderException extends Exception {

    public ProviderException(String message) {
        super(message);
    }
}
