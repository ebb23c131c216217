/*
 * Holds a single string value on top of the alignment settings inherited from AlignmentConfig.
 */
package app.overlay;

public class TextValue extends AlignmentConfig {
    public String value;

    public TextValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
