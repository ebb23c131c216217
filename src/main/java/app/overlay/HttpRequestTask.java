/*
 * Runs one HTTP call on the AsyncTask worker thread and hands the outcome to an HttpCallback.
 * doInBackground calls runInBackground, which picks executeRequest when mfa is set and
 * executeFormRequest otherwise. Both request methods open an HttpURLConnection, call applyHeaders,
 * and send a {"data": payload} body for POST and PUT. Each returns the body as a string, or
 * returns null after storing a status code in error and sometimes a parsed body in response.
 * deliverResult turns that string, or its absence, into onSuccess or onFailure calls, reading the
 * response, error and headers fields the request left behind. Every connection step is bracketed
 * by Bindings.ClickBinder hooks, and on an IOException onRequestError runs before the exception is
 * rethrown.
 */
package app.overlay;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import app.overlay.Logger.LogCategory;

/**
 * The Integer progress type is never published here and the result is Void, so the outcome reaches
 * callers only through the callback and the response, error and headers fields.
 */
public class HttpRequestTask extends AsyncTask<Void, Integer, Void> {
    public URL url = null;
    /**
     * For GET in executeFormRequest it becomes query parameters, and only when it is a JSONObject.
     * For POST and PUT it is wrapped as the value of a "data" key, so any value JSONObject.put
     * accepts can be sent.
     */
    public Object payload = null;
    public HttpCallback callback = null;
    public HttpMethod method;
    /**
     * Starts as an empty map and is replaced by the response header fields only at the end of a
     * successful executeRequest; executeFormRequest never fills it, so its onSuccess calls get the
     * empty map.
     */
    public Map headers = new HashMap();
    public boolean mfa = false;
    /**
     * Parsed body of a failed call, passed to onFailure; executeFormRequest keeps it only for a
     * 301 status.
     */
    public JSONObject response = null;
    /**
     * Used only as a carrier for onFailure: its message is the HTTP status code or "thread
     * interrupted", and it is never thrown.
     */
    public Error error = null;
    /**
     * When set, the request goes to this address instead, and the address it replaced is saved in
     * originUrl so applyHeaders can send it as WM-Origin-Url.
     */
    public String overrideUrl = null;
    public String originUrl;
    /**
     * Static, so all instances share it; each applyHeaders call overwrites it with freshly fetched
     * credentials.
     */
    public static String abbiKey;
    /**
     * Sent as the "auth" header only by executeFormRequest and only when non-empty; executeRequest
     * never sends it.
     */
    public String authToken = null;

    /**
     * The string value is what applyHeaders passes to setRequestMethod and what the log lines
     * print.
     */
    public enum HttpMethod {
        GET("GET"),
        POST("POST"),
        PUT("PUT");

        public final String value;

        private HttpMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * originUrl stays null and headers stays an empty map until one of the request methods runs.
     */
    public HttpRequestTask(URL url, String overrideUrl, Object payload, HttpMethod method, boolean mfa, String authToken, HttpCallback callback) {
        this.payload = payload;
        this.method = method;
        this.callback = callback;
        this.mfa = mfa;
        this.url = url;
        this.overrideUrl = overrideUrl;
        this.authToken = authToken;
    }

    /**
     * Runs on the worker thread, so deliverResult and every callback it reaches also run there
     * rather than on the main thread. The catch keeps result null for any Exception a request
     * method lets escape, so deliverResult still runs.
     */
    public Void runInBackground(Void... voids) {
        String result = null;

        try {
            result = mfa ? executeRequest() : executeFormRequest();
        } catch (Exception e) {
            Logger.warn(LogCategory.NETWORK, "error when trying to inspect dt/rt apis: : %s", e.getMessage());
        }

        deliverResult(result);

        return null;
    }

    /**
     * A null result means failure and goes to onFailure with the response and error the call left
     * behind. Any exception below falls into the Base64 retry, including one thrown from inside
     * callback.onSuccess, so the callback can be reached a second time.
     */
    public final void deliverResult(String result) {
        // Both arguments can be null here: for example, a GET whose payload is not a JSONObject
        // returns null without setting either field.
        if (result == null) {
            callback.onFailure(response, error);
            return;
        }

        try {
            JSONObject json;

            // The mfa path also accepts a plain key=value body; only a body containing "MFA" is
            // split instead of parsed as JSON.
            if (mfa) {
                if (result.contains("MFA")) {
                    json = new JSONObject();

                    // Example: "MFA=abc" gives {"mfa":"MFA","b64":"abc"}, and only the first two
                    // pieces are kept. A body with no "=" makes split[1] throw; that is logged and
                    // leaves only the mfa key, and onSuccess still runs.
                    String[] split = result.split("=");
                    try{
                        json.put("mfa", split[0]);
                        json.put("b64", split[1]);
                    } catch (Exception e) {
                        Logger.info(LogCategory.NETWORK, "parsing error. message: %s", e.getMessage());
                    }
                } else {
                    json = new JSONObject(result);
                }

                callback.onSuccess(json, headers);
            } else {
                // On the form path a body that is not JSON throws here and falls through to the
                // Base64 attempt below.
                json = new JSONObject(result);

                Logger.info(LogCategory.NETWORK, "Finished Request(" + method.getValue() + ") to " + url + " with JSON: " + json.toString());

                callback.onSuccess(json, headers);
            }
        } catch (Exception e) {
            try {
                Logger.info(LogCategory.NETWORK, "Failed to parse json. Trying again while treating json as Base64 decoded.\nerror: %s.\noriginal result: %s", e.getMessage(), result);

                // The body is decoded and parsed once more, and a second failure calls onError with
                // both arguments null.
                byte[] data = Base64.decode(result.getBytes(Charset.defaultCharset()), Base64.DEFAULT);
                // The decoded bytes are read as UTF-8, while the encoded text is taken with the
                // platform default charset.
                String text = new String(data, "UTF-8");

                JSONObject json = new JSONObject(text);

                callback.onSuccess(json, headers);
            } catch (Exception ex) {
                callback.onFailure(null, null);
            }
        }
    }

    /**
     * Returns the body only for status 200, or the raw body when a non-200 body fails to parse as
     * JSON. Otherwise it returns null after setting error, and for a 301 also response; callers
     * learn the outcome only from the return value and those fields.
     */
    public final String executeFormRequest() {
        InputStream is = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        OutputStreamWriter writer = null;
        String result = null;

        try {
            StringBuilder params = new StringBuilder();
            // A connection is opened on this branch only for a GET with a JSONObject payload. Any
            // other GET leaves connection null and returns null with error unset.
            if (method == HttpMethod.GET) {
                if (payload != null && payload instanceof JSONObject) {
                    JSONObject json = (JSONObject) payload;
                    for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                        params.append(params.length() == 0 && !url.toString().contains("?") ? "?" : "&");
                        String key = iterator.next();
                        // A value that fails to encode is logged and its key skipped, but the "?"
                        // or "&" for it has already been appended.
                        try {
                            String value = URLEncoder.encode(json.get(key).toString(), "utf-8");

                            params.append(key).append("=").append(value);
                            // The session id is followed by a checksum of itself and the current time
                            if (key != null && key.equals("session_id")) {
                                // The crc value is HashUtils.crc32 of the encoded value, a
                                // semicolon and the current time in milliseconds, so it changes on
                                // every call even for the same session.
                                params.append("&").append("crc").append("=").append(HashUtils.crc32(value + ';' + System.currentTimeMillis()));
                            }
                        } catch (Exception e) {
                            Logger.warn(LogCategory.NETWORK, "error when trying to decode: %s\nkey: %s", e.getMessage(), key);
                        }
                    }

                    String p = params.toString();

                    String uri = url.toString() + p;
                    Logger.info(LogCategory.NETWORK, "HTTP " + method.getValue() + " : " + uri);

                    // Both replacements run on the whole URL, base and parameters alike, after the
                    // unescaped form has been logged.
                    uri = uri.replaceAll(" ", "%20");
                    uri = uri.replaceAll("\\+", "%2B");

                    String aux = uri;
                    // With an override, the built query string is not requested: the call goes to
                    // overrideUrl as given, and the full URL it replaced travels in the
                    // WM-Origin-Url header.
                    if (overrideUrl != null) {
                        originUrl = aux;
                        aux = overrideUrl;
                    }

                    connection = (HttpURLConnection) new URL(aux).openConnection();
                }
            } else {
                // Here the url field itself is replaced, so the later log lines and the whoAmI
                // check see overrideUrl.
                if(overrideUrl != null) {
                    originUrl = url.toString();
                    url = new URL(overrideUrl);
                }
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
            }

            if (connection == null) {
                return null;
            }
            // Redirects are not followed, so a 301 reaches the status handling below as itself.
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);
            // applyHeaders sets the request method and must run before connect. The auth and
            // Accept-Encoding properties that follow are also set before connecting, because
            // HttpURLConnection rejects request properties once connected.
            applyHeaders(connection);

            if (!TextUtils.isEmpty(authToken)) {
                connection.setRequestProperty("auth", authToken);
            }

            // The request asks for gzip itself, so the body is unwrapped by hand further down when
            // Content-Encoding says gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip");

            Bindings.ClickBinder.beforeRequest(connection);
            try {
                connection.connect();
                Bindings.ClickBinder.afterRequest(connection);
            } catch (IOException e) {
                Bindings.ClickBinder.onRequestError(connection, e);
                throw e;
            }

            // The body is written after connect but before the first getResponseCode;
            // HttpURLConnection refuses output once the response has been read.
            if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                Bindings.ClickBinder.beforeRequest(connection);
                OutputStream o;
                try {
                    o = connection.getOutputStream();
                    Bindings.ClickBinder.afterRequest(connection);
                } catch (IOException e1) {
                    Bindings.ClickBinder.onRequestError(connection, e1);
                    throw e1;
                }
                Charset forName = Charset.defaultCharset();
                writer = new OutputStreamWriter(o, forName);

                JSONObject json = new JSONObject();
                // Example: payload {"a":1} is sent as {"data":{"a":1}}.
                json.put("data", payload);

                String d = json.toString();
                writer.write(d);
                writer.flush();
                writer.close();

                // Only the URL is logged when a JSONObject payload has a non-empty password; any
                // other payload, including non-JSONObject ones, is logged in full.
                if (payload instanceof JSONObject && !TextUtils.isEmpty(((JSONObject) payload).optString("password"))) {
                    Logger.info(LogCategory.NETWORK, "HTTP " + method.getValue() + " URL: " + url);
                } else {
                    Logger.info(LogCategory.NETWORK, "HTTP " + method.getValue() + " URL: " + url + " JSON: " + d);
                }
            }

            Bindings.ClickBinder.beforeRequest(connection);
            int status;
            try {
                status = connection.getResponseCode();
                Bindings.ClickBinder.afterResponse(connection);
            } catch (IOException ex) {
                Bindings.ClickBinder.onRequestError(connection, ex);
                throw ex;
            }

            int code;
            // A 403 on any URL not containing "whoAmI" raises the re-login event on EventBus and
            // ends the call with error "403". A 403 from whoAmI goes on to the normal body
            // handling.
            if (status == 403) {
                if (!url.toString().contains("whoAmI")) {
                    EventBus.getInstance().dispatchEvent("BUS_KEY_TOKEN_EXPIRED_WITH_RE_LOGIN", null);

                    Bindings.ClickBinder.beforeRequest(connection);
                    try {
                        code = connection.getResponseCode();
                        Bindings.ClickBinder.afterResponse(connection);
                    } catch (IOException ex) {
                        Bindings.ClickBinder.onRequestError(connection, ex);
                        throw ex;
                    }

                    error = new Error(String.valueOf(code));
                    return null;
                }
            }

            Bindings.ClickBinder.beforeRequest(connection);
            String encoding = connection.getContentEncoding();
            Bindings.ClickBinder.afterResponse(connection);
            is = Bindings.ClickBinder.getInputStream(connection);
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            }

            // A null stream ends the call with the status code in error and no body.
            if (is == null) {
                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    try {
                        InputStream stream = Bindings.ClickBinder.getInputStream(connection);
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (Exception e2) {
                        Logger.error(e2.getMessage());
                    }
                }

                Logger.warn(LogCategory.NETWORK, "run() input stream became null. request stopped.");

                Bindings.ClickBinder.beforeRequest(connection);
                try {
                    code = connection.getResponseCode();
                    Bindings.ClickBinder.afterResponse(connection);
                } catch (IOException e) {
                    Bindings.ClickBinder.onRequestError(connection, e);
                    throw e;
                }

                error = new Error(String.valueOf(code));
                return null;
            }

            // HttpURLConnection keeps the code it first read, so this and every later
            // getResponseCode call returns the status already seen.
            Bindings.ClickBinder.beforeRequest(connection);
            try {
                code = connection.getResponseCode();
                Bindings.ClickBinder.afterResponse(connection);
            } catch (IOException ex) {
                Bindings.ClickBinder.onRequestError(connection, ex);
                throw ex;
            }

            // A 204 has no body to parse, so it is reported as a failure with error "204".
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                Logger.info(LogCategory.NETWORK, "run() http result returned without content.");

                Bindings.ClickBinder.beforeRequest(connection);
                try {
                    code = connection.getResponseCode();
                    Bindings.ClickBinder.afterResponse(connection);
                } catch (IOException ex) {
                    Bindings.ClickBinder.onRequestError(connection, ex);
                    throw ex;
                }

                error = new Error(String.valueOf(code));
                is.close();
                return null;
            } else {
                // Lines are joined without their line breaks, which JSON parsing does not need.
                reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                result = sb.toString();
                is.close();

                Bindings.ClickBinder.beforeRequest(connection);
                try {
                    code = connection.getResponseCode();
                    Bindings.ClickBinder.afterResponse(connection);
                } catch (IOException e) {
                    Bindings.ClickBinder.onRequestError(connection, e);
                    throw e;
                }

                // Only exactly 200 returns the body; 201 and other 2xx codes go down the error
                // path below.
                if (code == 200) {
                    return result;
                }

                // A non-JSON error body throws here. The outer catch then returns the raw body
                // already stored in result, and deliverResult parses it again or tries it as
                // Base64.
                JSONObject json = new JSONObject(result);

                Bindings.ClickBinder.beforeRequest(connection);
                try {
                    code = connection.getResponseCode();
                    Bindings.ClickBinder.afterResponse(connection);
                } catch (IOException e) {
                    Bindings.ClickBinder.onRequestError(connection, e);
                    throw e;
                }

                Logger.error("run() http result didn't went well. result: %s. request stopped.", code);

                Bindings.ClickBinder.beforeRequest(connection);
                try {
                    code = connection.getResponseCode();
                    Bindings.ClickBinder.afterResponse(connection);
                } catch (IOException e) {
                    Bindings.ClickBinder.onRequestError(connection, e);
                    throw e;
                }

                error = new Error(String.valueOf(code));

                Bindings.ClickBinder.beforeRequest(connection);
                try {
                    code = connection.getResponseCode();
                    Bindings.ClickBinder.afterResponse(connection);
                } catch (IOException e) {
                    Bindings.ClickBinder.onRequestError(connection, e);
                    throw e;
                }

                // Only a 301 keeps the parsed body in response; for any other code onFailure gets
                // response null.
                if ((code == 301)) {
                    this.response = json;

                }
                is.close();
                return null;
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
            Logger.warn(LogCategory.NETWORK, "Failed to fetch request url '%s'.\njson: %s.\nerror: %s.", url, payload, e.getMessage());
            // SocketTimeoutException is an InterruptedIOException, so hitting the 30 second
            // timeouts is also reported as "thread interrupted".
            if (e instanceof InterruptedIOException) {
                error = new Error("thread interrupted");
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            // Each close is wrapped on its own, so one failing close does not stop the others.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {

                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {

                }
            }
        }

        return result;
    }

    /**
     * Sets all headers and the method in one try block, so an exception part way, such as from
     * SessionConfig.getEncodedCredentials, skips everything after it. That includes the method and
     * both timeouts, and the request still goes ahead.
     */
    public final void applyHeaders(HttpURLConnection connection) {
        try {
            // Sent only when an override has stored originUrl before this call.
            if (!TextUtils.isEmpty(originUrl)) {
                connection.setRequestProperty("WM-Origin-Url", originUrl);
            }

            abbiKey = SessionConfig.getEncodedCredentials();

            connection.setRequestProperty("X-ABBI-KEY", abbiKey);
            connection.setRequestProperty("OS", "Android");

            // Content-Type claims JSON for every method, GET included.
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestMethod(method.getValue());
            // 30 Seconds
            connection.setConnectTimeout(30 * 1000);
            // 30 Seconds
            connection.setReadTimeout(30 * 1000);

        } catch (Exception e) {
            Logger.warn(LogCategory.NETWORK, "failed to add header " + e.getMessage());
        }
    }

    /**
     * Used for mfa calls. Returns the body for 200 and 201 and fills headers from the response;
     * any other code stores the parsed body in response, puts the code in error and returns null.
     * It sends no query string, no auth header and no Accept-Encoding, and reads the body without
     * gzip handling.
     */
    public final String executeRequest() {
        InputStream is = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        OutputStreamWriter writer = null;
        String result = null;

        try {
            // The override is applied before a connection is opened, so originUrl is already set
            // when applyHeaders runs.
            if (overrideUrl != null) {
                originUrl = url.toString();
                url = new URL(overrideUrl);
            }

            if (method == HttpMethod.GET) {
                connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
            }
            applyHeaders(connection);
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);

            Bindings.ClickBinder.beforeRequest(connection);
            try {
                connection.connect();
                Bindings.ClickBinder.afterRequest(connection);
            } catch (IOException e) {
                Bindings.ClickBinder.onRequestError(connection, e);
                throw e;
            }

            if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                Bindings.ClickBinder.beforeRequest(connection);
                OutputStream o;
                try {
                    o = connection.getOutputStream();
                    Bindings.ClickBinder.afterRequest(connection);
                } catch (IOException e1) {
                    Bindings.ClickBinder.onRequestError(connection, e1);
                    throw e1;
                }
                writer = new OutputStreamWriter(o, Charset.defaultCharset());

                JSONObject json = new JSONObject();
                json.put("data", payload);

                writer.write(json.toString());
                writer.flush();
                writer.close();

                // Requests carrying a password are logged without their body
                if (payload instanceof JSONObject && !TextUtils.isEmpty(((JSONObject) payload).optString("password"))) {
                    Logger.info(LogCategory.NETWORK, "HTTP " + method.getValue() + " URL: " + url);
                } else {
                    Logger.info(LogCategory.NETWORK, "HTTP " + method.getValue() + " URL: " + url + " JSON: " + json);
                }
            }

            // Both status values come from getResponseCode on the same connection, so they are
            // equal. Example: 200 and 201 read the input stream, while 404 reads the error stream,
            // the only stream HttpURLConnection offers for error bodies.
            Bindings.ClickBinder.beforeRequest(connection);
            int firstStatus;
            try {
                firstStatus = connection.getResponseCode();
                Bindings.ClickBinder.afterResponse(connection);
            } catch (IOException e3) {
                Bindings.ClickBinder.onRequestError(connection, e3);
                throw e3;
            }

            Bindings.ClickBinder.beforeRequest(connection);
            int status;
            try {
                status = connection.getResponseCode();
                Bindings.ClickBinder.afterResponse(connection);
            } catch (IOException e2) {
                Bindings.ClickBinder.onRequestError(connection, e2);
                throw e2;
            }

            if (status != 200 && firstStatus != 201) {
                is = Bindings.ClickBinder.getErrorStream(connection);
            } else {
                is = Bindings.ClickBinder.getInputStream(connection);
            }

            int code;
            // A null stream ends the call with the status code in error and no body.
            if (is == null) {
                Logger.warn(LogCategory.NETWORK, "run() input stream became null. request stopped.");

                Bindings.ClickBinder.beforeRequest(connection);
                try {
                    code = connection.getResponseCode();
                    Bindings.ClickBinder.afterResponse(connection);
                } catch (IOException e) {
                    Bindings.ClickBinder.onRequestError(connection, e);
                    throw e;
                }

                error = new Error(String.valueOf(code));
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            result = sb.toString();
            is.close();

            Bindings.ClickBinder.beforeRequest(connection);
            try {
                code = connection.getResponseCode();
                Bindings.ClickBinder.afterResponse(connection);
            } catch (IOException e) {
                Bindings.ClickBinder.onRequestError(connection, e);
                throw e;
            }

            // Example: a 201 passes the second check too and continues to the header read, so its
            // body is returned just like a 200.
            if (code != 200) {
                Bindings.ClickBinder.beforeRequest(connection);
                try {
                    code = connection.getResponseCode();
                    Bindings.ClickBinder.afterResponse(connection);
                } catch (IOException e) {
                    Bindings.ClickBinder.onRequestError(connection, e);
                    throw e;
                }

                if (code != 201) {
                    Bindings.ClickBinder.beforeRequest(connection);
                    try {
                        code = connection.getResponseCode();
                        Bindings.ClickBinder.afterResponse(connection);
                    } catch (IOException e) {
                        Bindings.ClickBinder.onRequestError(connection, e);
                        throw e;
                    }

                    Logger.warn(LogCategory.NETWORK, "run() http result didn't went well. result: %s. request stopped.", code);

                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                    } catch (Exception e) {
                        json = new JSONObject("");
                    }
                    // This parsed error body reaches onFailure through deliverResult.
                    this.response = json;

                    Bindings.ClickBinder.beforeRequest(connection);
                    try {
                        code = connection.getResponseCode();
                        Bindings.ClickBinder.afterResponse(connection);
                    } catch (IOException e) {
                        Bindings.ClickBinder.onRequestError(connection, e);
                        throw e;
                    }

                    error = new Error(String.valueOf(code));
                    is.close();
                    return null;
                }
            }

            // Headers are captured only on this success path, replacing the initial empty map that
            // deliverResult would otherwise pass to onSuccess.
            Bindings.ClickBinder.beforeRequest(connection);
            headers = connection.getHeaderFields();
            Bindings.ClickBinder.afterResponse(connection);
        } catch (Exception e) {
            Logger.warn(LogCategory.NETWORK, "Failed to fetch request url '%s'.\njson: %s.\nerror: %s.", url, payload, e.getMessage());
            try {
                this.response = new JSONObject("");
            } catch (Exception ex) {
                Logger.warn(LogCategory.NETWORK, ex.getMessage());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {

                }
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {

                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {

                }
            }
        }

        return result;
    }

    /**
     * AsyncTask calls this on its worker thread after execute. It only delegates, and the null it
     * returns is the Void result, since no onPostExecute work exists here.
     */
    @Override
    public Void doInBackground(Void... params) {
        return runInBackground(params);
    }


}
