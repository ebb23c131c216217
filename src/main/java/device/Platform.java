/*
 * Three target platforms with lower-case text forms; fromString lower-cases its input and returns
 * the constant with that value, so "iOS" gives IOS and anything else throws InvalidValueException.
 */
package device;

import java.util.Locale;

import exceptions.InvalidValueException;

public enum Platform {
    ANDROID("android"),
    IOS("ios"),
    WEB("web");

    private final String value;

    Platform(String value) {
        this.value = value;
    }

    /**
     * Uses name(), not value; the two agree for every constant here.
     */
    @Override
    public String toString() {
        String lowerCase = name().toLowerCase(Locale.ROOT);
        return lowerCase;
    }

    public static Platform fromString(String str) throws InvalidValueException {
        for (Platform platform : values()) {
            String lowerCase = str.toLowerCase(Locale.ROOT);
            if (platform.value.equals(lowerCase)) {
                return platform;
            }
        }
        throw new InvalidValueException("Unknown Platform value: " + str);
    }
}
