/*
 * An immutable triple filled once through the constructor; TranslationDao inserts records of this
 * type and returns them grouped by context id.
 */
package app.overlay;

/** A stored promotion value: the context it belongs to, its key and its (encrypted) value. */
public class PromotionRecord {
    private final String contextId;
    private final String key;
    private final String value;

    /**
     * Values are kept as given, nulls included.
     */
    public PromotionRecord(String contextId, String key, String value) {
        this.contextId = contextId;
        this.key = key;
        this.value = value;
    }

    public String getContextId() {
        return contextId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
