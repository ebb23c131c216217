package app.messaging;

/**
 * Registered with a MessageSource to hear of its messages.
 */
public interface MessageListener {
}
