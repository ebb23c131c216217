/*
 * Two string getters; the interface keeps no state and checks neither value.
 */
package chat;

/**
 * What RequestFactory needs from a chat session to build its requests.
 */
public interface SessionInput {
    String getSessionKey();

    String getAffinityToken();
}
