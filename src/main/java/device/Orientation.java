/*
 * Two screen orientations with lower-case text forms; fromString matches its lower-cased input
 * against each value, so "Landscape" gives LANDSCAPE and unknown text throws
 * InvalidValueException.
 */
package device;

import java.util.Locale;

import exceptions.InvalidValueException;

public enum Orientation {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape");

    private final String value;

    Orientation(String value) {
        this.value = value;
    }

    /**
     * Built from name(), not value, so it round-trips through fromString only while each value is
     * its lower-cased constant name.
     */
    @Override
    public String toString() {
        String lowerCase = name().toLowerCase(Locale.ROOT);
        return lowerCase;
    }

    public static Orientation fromString(String str) throws InvalidValueException {
        for (Orientation orientation : values()) {
            String lowerCase = str.toLowerCase(Locale.ROOT);
            if (orientation.value.equals(lowerCase)) {
                return orientation;
            }
        }
        throw new InvalidValueException("Unknown Orientation value: " + str);
    }
}
