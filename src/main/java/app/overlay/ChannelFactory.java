/*
 * Builds a notification channel from an id, display name and importance through one static method;
 * NotificationChannel exists only from API level 26.
 */
package app.overlay;

import android.app.NotificationChannel;

public abstract class ChannelFactory {

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

}
