/*
 * Turns a context into a Notifier that creates each channel through NotificationManagerCompat.
 */
package app.display;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public abstract class Notifiers {

    /**
     * A Notifier over the system notification manager.
     */
    public static Notifier from(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // On platforms without notification channels, this call does nothing.
        return channel -> manager.createNotificationChannel(channel.toNotificationChannel());
    }
}
