package rendavan;

import chat.SessionInput;

/**
 * Builds RendaVan requests from a session's key, affinity token or offset.
 */
public interface RequestFactoryApi {
    SessionResponse createSessionRequest(SessionInput sessionInput);
    ResponseBody2 createReconnectRequest(SessionInput sessionInput);
    ReconnectRequest createReconnectOffsetRequest(SessionInput sessionInput, long offset);
    SessionRequest createEmptyRequest();
}
