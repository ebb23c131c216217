/*
 * Fluent request setup covering URL, headers, an optional OkHttp RequestBody, and the GET or POST
 * method. build produces the HttpRequest that CallFactory.newCall accepts.
 */
package net.garrobex;

import okhttp3.RequestBody;

public interface RequestBuilder {

    public RequestBuilder url(String url);

    public RequestBuilder header(String name, String value);

    public RequestBuilder body(RequestBody body);

    public RequestBuilder post();

    public RequestBuilder get();

    public HttpRequest build();
}
