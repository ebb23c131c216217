/*
 * Supplies the OkHttp HttpUrl of a request, as returned by HttpRequest.url.
 */
package net.garrobex;

import okhttp3.HttpUrl;

public interface UrlProvider {
    public HttpUrl url();
}
