/*
 * Small string helpers that take the first space-separated word and upper-case the first
 * character.
 */
package app.text;

public abstract class TextUtils2 {

    public static String firstWord(String str) {
        int index = str.indexOf(" ");
        // A space at index 0 is not treated as a separator: " hi there" is returned whole, while
        // "hi there" gives "hi".
        if (index > 0) {
            return str.substring(0, index);
        } else {
            return str;
        }
    }

    public static String capitalize(String str) {
        // Requires at least one character, otherwise substring(0, 1) throws.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
}
