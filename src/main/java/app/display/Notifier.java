/*
 * A single abstract method, so Notifiers can return it as a lambda.
 */
package app.display;

public interface Notifier {
    void createChannel(Channel channel);
}
