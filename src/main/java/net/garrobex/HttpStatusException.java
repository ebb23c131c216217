/*
 * Checked exception that carries an HTTP status code and the error body text alongside its
 * message; the status code is exposed through getStatusCode.
 */
package net.garrobex;

public class HttpStatusException extends Exception {
    final int statusCode;
    final String errorBody;

    public HttpStatusException(String message, int statusCode, String errorBody) {
        super(message);
        this.statusCode = statusCode;
        this.errorBody = errorBody;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
