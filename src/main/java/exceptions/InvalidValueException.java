/*
 * A checked exception that carries only a message, so every caller of a parser that throws it must
 * catch or declare it.
 */
package exceptions;

/**
 * Thrown by the fromString parsers in device when a string names no known value.
 */
public class InvalidValueException extends Exception {
    public InvalidValueException(String message) {
        super(message);
    }
}
