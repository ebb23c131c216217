/*
 * Two registration methods, one for a listener and one for a callback.
 */
package app.messaging;

/**
 * Where messages come from; NotificationService subscribes to it on construction.
 */
public interface MessageSource {
    void addListener(MessageListener listener);

    void addCallback(MessageCallback callback);
}
