/*
 * One method turns the app's channel into the compat channel type.
 */
package app.display;

import androidx.core.app.NotificationChannelCompat;

/**
 * A notification channel, as the system channel a Notifier creates from it.
 */
public interface Channel {
    NotificationChannelCompat toNotificationChannel();
}
