package stubs.overlay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Request and reply helpers shared by the overlay stub's handlers. */
final class Http {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The SDK's credentials header and body/query key: X-<name>-KEY (name = the SDK's CTA scheme). */
    private static final Pattern KEY_NAME = Pattern.compile("(?i)x-([a-z0-9]+)-key");

    private Http() {
    }

    /** An error the handlers throw to answer with a status and a JSON body. */
    static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient JsonObject body;

        Reply(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Reply fail(int status, String err, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("err", err);
        o.addProperty("msg", msg);
        return new Reply(status, o);
    }

    /** Query parameters, decoded; a repeated name keeps its first value. */
    static Map<String, String> query(HttpExchange ex) {
        return parseForm(ex.getRequestURI().getRawQuery());
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return out;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i));
            out.putIfAbsent(k, i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The "data" member of an SDK request body ({"data": payload}); the body itself if it has none. */
    static JsonElement payload(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            throw fail(400, "bad_request", "a JSON body is required");
        }
        JsonElement e;
        try {
            e = JsonParser.parseString(text);
        } catch (RuntimeException ex) {
            throw fail(400, "bad_request", "the body is not JSON: " + ex.getMessage());
        }
        if (e.isJsonObject() && e.getAsJsonObject().has("data")) {
            return e.getAsJsonObject().get("data");
        }
        return e;
    }

    static JsonObject payloadObject(byte[] body) {
        JsonElement e = payload(body);
        if (!e.isJsonObject()) {
            throw fail(400, "bad_request", "\"data\" must be a JSON object");
        }
        return e.getAsJsonObject();
    }

    /** The name part of the first X-<name>-KEY request header, lower case; null if there is none. */
    static String keyHeaderName(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().keySet()) {
            Matcher m = KEY_NAME.matcher(h);
            if (m.matches()) {
                return m.group(1).toLowerCase();
            }
        }
        return null;
    }

    /** The value of the X-<name>-KEY request header; null if there is none. */
    static String keyHeader(HttpExchange ex) {
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (KEY_NAME.matcher(h.getKey()).matches() && !h.getValue().isEmpty()) {
                return h.getValue().get(0);
            }
        }
        return null;
    }

    /** The value of an x-<name>-key member of a JSON object or query map; null if there is none. */
    static String keyMember(Map<String, ?> members) {
        for (Map.Entry<String, ?> e : members.entrySet()) {
            if (KEY_NAME.matcher(e.getKey()).matches() && e.getValue() != null) {
                Object v = e.getValue();
                return v instanceof JsonElement && ((JsonElement) v).isJsonPrimitive()
                        ? ((JsonElement) v).getAsString() : v.toString();
            }
        }
        return null;
    }

    /** "key;code" from the Base64 credentials the SDK sends; null if they do not decode. */
    static String[] credentials(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            String s = new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
            int i = s.indexOf(';');
            return i < 0 ? null : new String[] {s.substring(0, i), s.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Scheme and authority the client used, with a trailing slash: the base every URL handed out starts with. */
    static String requestBase(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isBlank()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    static long num(JsonObject o, String key, long def) {
        try {
            return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsLong() : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    static int send(HttpExchange ex, int status, JsonElement json) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        return status;
    }
}
