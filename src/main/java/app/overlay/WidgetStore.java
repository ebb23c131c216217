/*
 * Storage contract for ProfileFields records: insert, update, clean by names, and lookups by key.
 */
package app.overlay;

import java.util.List;

public interface WidgetStore {

    void insert(ProfileFields profileFields);
    void update(ProfileFields profileFields);
    void clean(List<String> names);
    String getValue(String key);
    List<ProfileFields> getByKey(String spaceKey);
}
