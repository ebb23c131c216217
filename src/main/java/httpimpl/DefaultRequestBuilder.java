/*
 * Collects a URL, headers, a method and a body, then build() turns them into an OkHttp Request
 * wrapped as an HttpRequest. The method and the body are applied together only in build(), where
 * OkHttp checks them as a pair. A GET with a body, or a POST without one, makes build() throw
 * IllegalArgumentException.
 */
package httpimpl;

import net.garrobex.HttpRequest;
import net.garrobex.RequestBuilder;
import net.garrobex.UrlProvider;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * RequestBuilder over OkHttp's Request.Builder. GET unless post() is called; a POST needs a body.
 */
public class DefaultRequestBuilder implements RequestBuilder {
    private final Request.Builder builder = new Request.Builder();
    private String method = "GET";
    private RequestBody body;

    public static RequestBuilder create() {
        return new DefaultRequestBuilder();
    }

    @Override
    public RequestBuilder url(String url) {
        // OkHttp parses the URL right away and throws IllegalArgumentException when it is
        // malformed.
        builder.url(url);
        return this;
    }

    @Override
    public RequestBuilder header(String name, String value) {
        // Replaces any earlier value for the same header name instead of adding a second one.
        builder.header(name, value);
        return this;
    }

    @Override
    public RequestBuilder body(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    public RequestBuilder post() {
        method = "POST";
        return this;
    }

    @Override
    public RequestBuilder get() {
        method = "GET";
        return this;
    }

    @Override
    public HttpRequest build() {
        final Request request = builder.method(method, body).build();
        return new HttpRequest() {
            @Override
            public UrlProvider url() {
                // The provider reads the URL of the request that is already built.
                return request::url;
            }

            @Override
            public String method() {
                return request.method();
            }

            @Override
            public Headers headers() {
                return request.headers();
            }

            @Override
            public Request getRequest() {
                return request;
            }
        };
    }
}
