package app.overlay;

import java.util.List;
import java.util.Map;

public abstract class MapUtils {

    /**
     * Fetches the first value of a String list for the given key in a {@link Map}.
     *
     * @return The first value of the String list (if one exist), null otherwise.
     */
    public static String getFirstValue(final Map map, final String key) {

        // The value must be a List of Strings, or the cast throws. An empty list returns null.
        return (map != null && map.get(key) != null && ((List<String>) map.get(key)).size() > 0) ? ((List<String>) map.get(key)).get(0) : null;
    }

}
