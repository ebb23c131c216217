package app.config;

/**
 * The settings a NotificationController is created with.
 */
public interface Settings {
}
