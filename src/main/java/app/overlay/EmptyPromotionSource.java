package app.overlay;

import java.util.Collections;
import java.util.List;

/**
 * Abstract class implementation for empty promotion source declarations.
 */
public abstract class EmptyPromotionSource implements PromotionSource {
    /**
     * Returns the shared immutable empty list. Adding to it throws UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }
}
