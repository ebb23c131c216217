/*
 * Connects a message source to Android notifications. Builder collects a Context, a MessageSource
 * and Settings, gives every other dependency a default in build() when it is still null, and
 * passes itself to the private constructor. The constructor registers the channel with the
 * notifier, starts the controller, and subscribes the service to both the controller and the
 * message source, so a built service receives events at once. The pending list is the one piece of
 * mutable state, and setVisibleMode(false) empties it.
 */
package app.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableKt;

import app.config.Settings;
import app.delivery.NotificationController;
import app.delivery.PendingIntentFactory;
import app.display.Channel;
import app.display.DefaultChannel;
import app.display.DefaultNotificationPresenter;
import app.display.NotificationPresenter;
import app.display.Notifier;
import app.display.Notifiers;
import app.messaging.MessageCallback;
import app.messaging.MessageListener;
import app.messaging.MessageSource;

import com.galsabex.root.platts.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The same instance is registered with the controller as its listener, and with the message source
 * as both listener and callback.
 */
public class NotificationService implements MessageListener, MessageCallback, NotificationController.Listener {
    private final Notifier notifier;
    private final NotificationPresenter presenter;
    private final Bitmap largeIcon;
    private final PendingIntent contentIntent;

    /**
     * Raw list that the package can see; switching the visible mode off drops everything in it.
     */
    List pending = new ArrayList<>();
    /**
     * Assigned in the static initializer at the end of the class, which is why it can be final
     * without an initializer here.
     */
    private static final Logger logger;
    private final NotificationController controller;

    @Override
    public void setVisibleMode(boolean visible) {
        // Only a switch to hidden clears the list; passing true leaves its contents as they are.
        if (!visible) {
            this.pending.clear();
        }
    }

    /**
     * Context, callback and settings are required, and build() fills each remaining field with a
     * default while it is null.
     */
    public static class Builder {
        /**
         * Created once per builder and used only to make the default content intent.
         */
        private final PendingIntentFactory pendingIntentFactory = new PendingIntentFactory();
        private Context context;
        private MessageSource callback;
        private Settings settings;
        private NotificationController controller;
        private Channel channel;
        private Notifier notifier;
        private NotificationPresenter presenter;
        private Bitmap icon;
        private PendingIntent intent;

        public NotificationService build() {
            // If any of the three required inputs was never set, build() throws
            // NullPointerException here, before any default is created.
            Objects.requireNonNull(this.context);
            Objects.requireNonNull(this.callback);
            Objects.requireNonNull(this.settings);
            if (this.controller == null) {
                this.controller = NotificationController.create(this.settings);
            }
            if (this.channel == null) {
                this.channel = new DefaultChannel(context.getString(R.string.channelName), context.getString(R.string.channelDescription), NotificationManagerCompat.IMPORTANCE_HIGH);
            }
            if (this.notifier == null) {
                this.notifier = Notifiers.from(this.context);
            }
            // Runs after the channel step, because the default presenter is built with
            // this.channel.
            if (this.presenter == null) {
                this.presenter = new DefaultNotificationPresenter.Builder().setChannel(this.channel).build(this.context);
            }
            if (this.icon == null) {
                // The notification icon resource is tried first, and the fallback only when that
                // resolves to null; the bitmap takes the drawable's intrinsic width and height.
                Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.notificationIcon);
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(this.context, R.drawable.fallbackIcon);
                }
                this.icon = DrawableKt.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null);
            }
            if (this.intent == null) {
                // Request code 0, and the intent opens the app's launch activity. Immutable, as
                // API 31 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
                this.intent = this.pendingIntentFactory.getActivity(this.context, 0, this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            return new NotificationService(this);
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCallback(MessageSource callback) {
            this.callback = callback;
            return this;
        }

        public Builder setSettings(Settings settings) {
            this.settings = settings;
            return this;
        }
    }

    /**
     * Private, so instances come only from Builder.build(), which has already set or defaulted
     * every field read here.
     */
    private NotificationService(Builder builder) {
        // The message source is used only for registration and is not kept in a field.
        MessageSource callback = builder.callback;
        this.controller = builder.controller;
        this.notifier = builder.notifier;
        this.presenter = builder.presenter;
        this.largeIcon = builder.icon;
        this.contentIntent = builder.intent;
        // The channel is registered before the controller starts and before any listener is
        // attached, so it is in place before events reach this service.
        this.notifier.createChannel(builder.channel);
        this.controller.start();
        this.controller.addListener(this);
        this.controller.setDelegate(null);
        // Registers the same object twice on the source: once as MessageListener and once as
        // MessageCallback.
        callback.addListener(this);
        callback.addCallback(this);
    }

    static {
        logger = LoggerFactory.getLogger(NotificationService.class);
    }

}
