/*
 * Static entry points that return the httpimpl default request and client builders. Callers
 * receive them typed as the RequestBuilder and ClientBuilder interfaces.
 */
package net.garrobex;

import httpimpl.DefaultClientBuilder;
import httpimpl.DefaultRequestBuilder;

public abstract class HttpFactory {
    public HttpFactory() {
    }

    public static RequestBuilder createRequestBuilder() {
        return DefaultRequestBuilder.create();
    }

    public static ClientBuilder createClientBuilder() {
        return DefaultClientBuilder.create();
    }
}
