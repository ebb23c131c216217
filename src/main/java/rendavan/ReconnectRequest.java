/*
 * Describes a GET request that reconnects a RendaVan session from a given offset and sends the
 * session key as a header. Callers get the address from sessionUrl and the full request from
 * buildRequest, while toJson serializes the object itself.
 */
package rendavan;

import com.google.gson.Gson;

import net.garrobex.HttpFactory;
import net.garrobex.HttpRequest;

import java.util.Objects;

public class ReconnectRequest implements RequestBuilder {
    /**
     * Both fields are transient, so with default Gson settings toJson writes neither of them.
     */
    private final transient String sessionKey;
    private final transient long offset;

    ReconnectRequest(String sessionKey, long offset) {
        this.sessionKey = sessionKey;
        this.offset = offset;
    }

    @Override
    public String sessionUrl(String host) {
        // For offset 12 the path is chat/rest/System/ReconnectSession with the query
        // ReconnectSession.offset=12; a null host throws NullPointerException.
        return String.format(
                "https://%s/chat/rest/%s?ReconnectSession.offset=%s",
                Objects.requireNonNull(host, "RendaVan Pod must not be null"),
                "System/ReconnectSession",
                offset
        );
    }

    @Override
    public HttpRequest buildRequest(String host, Gson gson, int apiVersion) {
        return HttpFactory.createRequestBuilder()
                .url(sessionUrl(host))
                .header("Accept", "application/json; charset=utf-8")
                .header("x-rendavan-api-version", "43")
                .header("x-rendavan-session-key", getSessionKey())
                .header("x-rendavan-affinity", "null")
                .get()
                .build();
    }

    @Override
    public String toJson(Gson gson) {
        return gson.toJson(this);
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
