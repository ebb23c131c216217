/*
 * Callers implement both methods, and which one fires depends on the request's outcome. The
 * headers come as an untyped map.
 */
package app.overlay;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reply of an SDK HTTP call (HttpRequestTask): the parsed JSON and the response headers, or the
 * error body (when there is one) and the error.
 */
public interface HttpCallback {
    void onSuccess(JSONObject response, Map headers);

    void onFailure(JSONObject response, Error error);
}
