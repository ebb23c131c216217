package app.overlay;

import java.util.List;

/**
 * Storage contract for widget lists and stored values, loaded per space key.
 */
public interface WidgetStore {

    void register(ProfileFields profileFields);
    void unregister(ProfileFields profileFields);
    void saveWidgets(List widgets);
    String readValue(String key);
    List loadWidgets(String spaceKey);
}
