package app.display;

/**
 * Shows notifications on a channel.
 */
public interface NotificationPresenter {
}
