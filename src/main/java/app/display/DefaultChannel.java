/*
 * Holds a name, a description and an importance, and builds a new compat channel from them on each
 * call.
 */
package app.display;

import androidx.core.app.NotificationChannelCompat;

/**
 * The app's single channel, id "default", with a shown name, a description and an importance.
 */
public class DefaultChannel implements Channel {
    private final String name;
    private final String description;
    private final int importance;

    public DefaultChannel(String name, String description, int importance) {
        this.name = name;
        this.description = description;
        this.importance = importance;
    }

    @Override
    public NotificationChannelCompat toNotificationChannel() {
        // The id is always "default", so every instance maps to the same system channel, whatever
        // its values.
        return new NotificationChannelCompat.Builder("default", importance)
                .setName(name)
                .setDescription(description)
                .build();
    }
}
