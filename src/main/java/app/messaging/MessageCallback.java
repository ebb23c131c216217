package app.messaging;

/**
 * Registered with a MessageSource alongside its MessageListener.
 */
public interface MessageCallback {
}
