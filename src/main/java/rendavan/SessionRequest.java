/*
 * Describes the GET request that asks a RendaVan pod for a session id. Unlike ReconnectRequest it
 * holds no state and sends no session key header.
 */
package rendavan;

import com.google.gson.Gson;

import net.garrobex.HttpFactory;
import net.garrobex.HttpRequest;

import java.util.Objects;

public class SessionRequest implements RequestBuilder {
    @Override
    public String sessionUrl(String host) {
        // For host h the result is the path chat/rest/System/SessionId on that host over https; a
        // null host throws NullPointerException.
        return String.format(
                "https://%s/chat/rest/%s",
                Objects.requireNonNull(host, "RendaVan Pod must not be null"),
                "System/SessionId"
        );
    }

    @Override
    public HttpRequest buildRequest(
            String host,
            Gson gson,
            int apiVersion
    ) {
        return HttpFactory.createRequestBuilder()
                .url(sessionUrl(host))
                .header("Accept", "application/json; charset=utf-8")
                .header("x-rendavan-api-version", "43")
                .header("x-rendavan-affinity", "null")
                .get().build();
    }

    @Override
    public String toJson(Gson gson) {
        return gson.toJson(this);
    }
}
