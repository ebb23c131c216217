/*
 * Built only through Builder, whose build pairs the given context with the channel set earlier, or
 * with null when setChannel was never called.
 */
package app.display;

import android.content.Context;

public class DefaultNotificationPresenter implements NotificationPresenter {
    private final Context context;
    private final Channel channel;

    private DefaultNotificationPresenter(Context context, Channel channel) {
        this.context = context;
        this.channel = channel;
    }

    public static class Builder {
        private Channel channel;

        /**
         * Returns the builder itself, so setChannel and build can chain.
         */
        public Builder setChannel(Channel channel) {
            this.channel = channel;
            return this;
        }

        public NotificationPresenter build(Context context) {
            return new DefaultNotificationPresenter(context, channel);
        }
    }
}
