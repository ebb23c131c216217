/*
 * Checks that the array and each of its entries are non-null, throwing at the first null; an empty
 * array passes.
 */
package app.util;

import java.util.Objects;

public abstract class ValidationUtils {

    /**
     * Rejects a null array or a null entry with a NullPointerException.
     */
    public static void validate(Object[] items) {
        Objects.requireNonNull(items);
        for (Object item : items) {
            Objects.requireNonNull(item);
        }
    }
}
