/*
 * Read-only view of a built request: its URL, method, headers and underlying OkHttp Request.
 */
package net.garrobex;

import okhttp3.Headers;
import okhttp3.Request;

public interface HttpRequest {

    public UrlProvider url();

    public String method();

    public Headers headers();

    public Request getRequest();

}
