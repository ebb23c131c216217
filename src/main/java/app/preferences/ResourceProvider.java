package app.preferences;

/**
 * Resolves colors, strings and night mode from resource ids.
 */
public interface ResourceProvider {
    int getColor(int colorRes);

    boolean isDarkMode();

    String getString(int resId);
}
