/*
 * Creates RendaVan request objects from a SessionInput. Each reads the input's session key, and
 * all but the offset reconnect also read its affinity token.
 */
package rendavan;

import chat.SessionInput;

public class RequestFactory implements RequestFactoryApi {
    @Override
    public SessionResponse createSessionRequest(SessionInput sessionInput) {
        return new SessionResponse(sessionInput.getSessionKey(), sessionInput.getAffinityToken());
    }

    @Override
    public ResponseBody2 createReconnectRequest(SessionInput sessionInput) {
        return new ResponseBody2(sessionInput.getSessionKey(), sessionInput.getAffinityToken());
    }

    @Override
    public ReconnectRequest createReconnectOffsetRequest(SessionInput sessionInput, long offset) {
        return new ReconnectRequest(sessionInput.getSessionKey(), offset);
    }

    /**
     * Takes no session input, so the returned SessionRequest carries no key or token of its own.
     */
    @Override
    public SessionRequest createEmptyRequest() {
        return new SessionRequest();
    }
}
