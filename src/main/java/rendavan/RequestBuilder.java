/*
 * Contract for request types: the URL for a host, the HTTP request built on it, and a JSON form.
 */
package rendavan;

import com.google.gson.Gson;

import okhttp3.MediaType;

import net.garrobex.HttpRequest;

public interface RequestBuilder {
    MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    String sessionUrl(String host);
    HttpRequest buildRequest(String host, Gson gson, int apiVersion);
    String toJson(Gson gson);
}
