/*
 * OverlayStub: a stand-in for the servers of the in-app overlay SDK (app/overlay: campaigns,
 * surveys, walk-thrus and the editor's power mode), for local runs and tests. It serves only from
 * its data files (apps, campaigns, translations, editors, segmentations, labels .json and
 * assets/ in the data dir) and from what the request asks; nothing is canned. Plain HTTP on
 * 127.0.0.1 only. One base URL covers all four of the SDK's hosts:
 *   <base>/api/...  the runtime API (apps, promotions, translations), the stats API (events,
 *                   users, logs) and the editor API (auth, private/..., protected/...);
 *   <base>/sdk/...  assets (files under data/assets).
 * Point the SDK at it with ApiClient.startSelfHosted(baseUrl()) (runtime API and assets); stats
 * and screenshot uploads use ApiClient.statsUrl and ApiClient.appUrl, which startSelfHosted
 * leaves alone, so set both to apiUrl() as well.
 * Everything the SDK posts to the stats API, and every capture and upload of the editor, is
 * kept in order and can be read back with recorded(kind).
 * Two placeholders in the data are filled from the request: ${base} (the URL the client used,
 * e.g. http://127.0.0.1:8090/) and ${cta} in campaign content, the scheme of CTA links, which is
 * the name the SDK puts in its credentials header X-<name>-KEY.
 *
 * Run (from the project root): mvn -q test-compile exec:java -Dexec.classpathScope=test
 *      -Dexec.mainClass=stubs.overlay.OverlayStub [-Doverlay.port=8090] [-Doverlay.data=...]
 */
package stubs.overlay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OverlayStub {
    /** Kinds recorded: events, users, logs (stats API); captures, screenshots, logfiles, integrations (editor). */
    public static final List<String> KINDS = List.of("events", "users", "logs", "captures", "screenshots", "logfiles",
            "integrations");
    /** Header (<prefix>-Origin-Url) through which the SDK's proxy mode names the URL a request was built for. */
    private static final Pattern ORIGIN_HEADER = Pattern.compile("(?i)[a-z0-9]+-origin-url");
    private static final Pattern PROMOTION = Pattern.compile("promotions/([^/]+)");
    private static final Pattern TRANSLATION = Pattern.compile("translations/([^/]+)");

    private final JsonArray apps;
    private final Map<String, List<JsonObject>> campaigns = new LinkedHashMap<>();
    private final JsonObject translations;
    private final Path assets;
    private final Editor editor;
    private final Map<String, List<JsonObject>> recorded = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> sessionsByUser = new ConcurrentHashMap<>();
    private HttpServer server;
    private LenientFront front;
    private ExecutorService executor;
    private boolean log;

    /** Reads all data files from dataDir now; throws UncheckedIOException if one is missing. */
    public OverlayStub(Path dataDir) {
        apps = read(dataDir, "apps.json").getAsJsonArray();
        for (Map.Entry<String, JsonElement> e : read(dataDir, "campaigns.json").getAsJsonObject().entrySet()) {
            List<JsonObject> list = Collections.synchronizedList(new ArrayList<>());
            e.getValue().getAsJsonArray().forEach(c -> list.add(c.getAsJsonObject()));
            campaigns.put(e.getKey(), list);
        }
        translations = read(dataDir, "translations.json").getAsJsonObject();
        editor = new Editor(this, read(dataDir, "editors.json").getAsJsonArray(),
                read(dataDir, "segmentations.json").getAsJsonObject(), read(dataDir, "labels.json").getAsJsonObject());
        assets = dataDir.resolve("assets").toAbsolutePath().normalize();
        KINDS.forEach(k -> recorded.put(k, Collections.synchronizedList(new ArrayList<>())));
    }

    static JsonElement read(Path dir, String name) {
        try {
            return JsonParser.parseString(Files.readString(dir.resolve(name)));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + dir.resolve(name), e);
        }
    }

    /** Starts serving on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        try {
            front = new LenientFront(port, server.getAddress().getPort());
        } catch (IOException e) {
            stop();
            throw e;
        }
        return front.port();
    }

    public synchronized void stop() {
        if (front != null) {
            front.close();
            front = null;
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public synchronized String baseUrl() {
        if (front == null) {
            throw new IllegalStateException("not started");
        }
        return "http://127.0.0.1:" + front.port();
    }

    /** baseUrl() + "/api/": the value for ApiClient.statsUrl, apiUrl and appUrl. */
    public String apiUrl() {
        return baseUrl() + "/api/";
    }

    /** What the SDK sent so far for one of KINDS, oldest first (a copy). */
    public List<JsonObject> recorded(String kind) {
        List<JsonObject> list = recorded.get(kind);
        if (list == null) {
            throw new IllegalArgumentException("unknown kind " + kind + ", one of " + KINDS);
        }
        synchronized (list) {
            List<JsonObject> copy = new ArrayList<>();
            list.forEach(o -> copy.add(o.deepCopy()));
            return copy;
        }
    }

    public void clearRecorded() {
        recorded.values().forEach(List::clear);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("overlay.port", 8090);
        Path data = Path.of(System.getProperty("overlay.data", "stubs/overlay-server/data"));
        if (System.getProperty("overlay.data") == null && !Files.isDirectory(data) && Files.isDirectory(Path.of("data"))) {
            data = Path.of("data"); // started from stubs/overlay-server
        }
        OverlayStub stub = new OverlayStub(data);
        stub.log = true;
        stub.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println(stub.baseUrl());
    }

    // ---- routing -------------------------------------------------------------------------

    /** One request: its method, its path below /api/ (or /sdk/...), its decoded query. */
    record Req(HttpExchange ex, String method, String path, Map<String, String> query) {
        /** The CTA scheme of the calling SDK: the name in its X-<name>-KEY header. */
        String scheme() {
            return Http.keyHeaderName(ex);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = route(ex);
        } catch (Http.Reply r) {
            status = Http.send(ex, r.status, r.body);
        } catch (RuntimeException e) {
            status = Http.send(ex, 500, Http.obj("err", "server_error", "msg", e.toString()));
        } finally {
            ex.close();
        }
        if (log) {
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
    }

    private int route(HttpExchange ex) throws IOException {
        URI target = ex.getRequestURI();
        String origin = ex.getRequestHeaders().entrySet().stream()
                .filter(h -> ORIGIN_HEADER.matcher(h.getKey()).matches() && !h.getValue().isEmpty())
                .map(h -> h.getValue().get(0)).findFirst().orElse(null);
        if (origin != null && !origin.isBlank()) {
            target = URI.create(LenientFront.fix(origin.trim())); // proxy mode: the URL the SDK built
        }
        String path = target.getRawPath() == null ? "" : target.getRawPath().replaceAll("/+$", "");
        Map<String, String> query = Http.parseForm(target.getRawQuery());
        String method = ex.getRequestMethod();
        if (path.startsWith("/sdk/")) {
            return asset(ex, method, path.substring(5));
        }
        if (path.startsWith("/recorded/")) {
            // What the SDK sent, for a reader in another class loader than this server's (tests).
            JsonArray calls = new JsonArray();
            recorded(path.substring("/recorded/".length())).forEach(calls::add);
            return Http.send(ex, 200, calls);
        }
        if (!path.startsWith("/api/")) {
            throw Http.fail(404, "not_found", "no route for " + path);
        }
        Req req = new Req(ex, method, path.substring(5), query);
        String p = req.path();
        Matcher promotion = PROMOTION.matcher(p);
        Matcher translation = TRANSLATION.matcher(p);
        if (p.equals("apps")) {
            allow(req, "GET");
            return appDefinition(req);
        } else if (p.equals("promotions") || p.equals("promotionsSelfHosted")) {
            allow(req, "GET");
            return promotionList(req);
        } else if (promotion.matches()) {
            allow(req, "GET");
            return promotion(req, promotion.group(1));
        } else if (translation.matches()) {
            allow(req, "GET");
            return translation(req, translation.group(1));
        } else if (p.equals("events") || p.equals("users") || p.equals("logs")) {
            allow(req, "POST");
            return stats(req, p);
        }
        int status = editor.route(req);
        if (status < 0) {
            throw Http.fail(404, "not_found", "no route for " + method + " " + path);
        }
        return status;
    }

    /** Throws a 405 reply unless the request uses one of methods. */
    static void allow(Req req, String... methods) {
        for (String m : methods) {
            if (m.equals(req.method())) {
                return;
            }
        }
        req.ex().getResponseHeaders().set("Allow", String.join(", ", methods));
        throw Http.fail(405, "method_not_allowed", "use " + String.join(" or ", methods));
    }

    // ---- runtime API ---------------------------------------------------------------------

    /** The app whose Base64 "key;code" the SDK sends in its X-<name>-KEY header; null if none matches. */
    private JsonObject callingApp(Req req) {
        return appByCredentials(Http.keyHeader(req.ex()));
    }

    JsonObject appByCredentials(String encoded) {
        String[] kc = Http.credentials(encoded);
        if (kc == null) {
            return null;
        }
        for (JsonElement a : apps) {
            JsonObject app = a.getAsJsonObject();
            if (kc[0].equals(Http.str(app, "key")) && kc[1].equals(Http.str(app, "code"))) {
                return app;
            }
        }
        return null;
    }

    JsonObject appById(String id) {
        for (JsonElement a : apps) {
            if (a.getAsJsonObject().get("id").getAsString().equals(id)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject requireApp(Req req) {
        JsonObject app = callingApp(req);
        if (app == null) {
            throw Http.fail(401, "090218", "Application key not found");
        }
        return app;
    }

    /**
     * GET apps. An unknown key or another platform is answered 200 with the "err" code that
     * AnalyticsManager.fetchApps reads on success (090218, 200814) and enabled false.
     */
    private int appDefinition(Req req) throws IOException {
        JsonObject app = callingApp(req);
        if (app == null) {
            JsonObject r = Http.obj("err", "090218", "msg", "Application key not found");
            r.addProperty("enabled", false);
            return Http.send(req.ex(), 200, r);
        }
        String os = req.ex().getRequestHeaders().getFirst("OS");
        if (os != null && !os.equalsIgnoreCase(Http.str(app, "platform"))) {
            JsonObject r = Http.obj("err", "200814", "msg", "Wrong platform: this key belongs to a " + Http.str(app, "platform") + " app");
            r.addProperty("enabled", false);
            return Http.send(req.ex(), 200, r);
        }
        return Http.send(req.ex(), 200, withBase(app.getAsJsonObject("definition").deepCopy(), Http.requestBase(req.ex())));
    }

    /**
     * GET promotions: {"__ctx__": {promotions: {id: {filter: {expression}}}, user: {SESSION_CNT},
     * app: {elements}}, "*": [campaign metadata]}, as PromotionManager.handleCampaignResponse reads it.
     */
    private int promotionList(Req req) throws IOException {
        JsonObject app = requireApp(req);
        JsonObject filters = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject c : campaigns(app)) {
            list.add(metadata(c));
            JsonObject filter = new JsonObject();
            filter.addProperty("expression", c.has("filter") ? c.get("filter").getAsString() : "");
            JsonObject entry = new JsonObject();
            entry.add("filter", filter);
            filters.add(c.get("_id").getAsString(), entry);
        }
        // SESSION_CNT: how many sessions (session_id) this user (uid) has fetched campaigns in
        Set<String> sessions = sessionsByUser.computeIfAbsent(
                Http.str(app, "id") + "|" + req.query().getOrDefault("uid", ""), k -> ConcurrentHashMap.newKeySet());
        sessions.add(req.query().getOrDefault("session_id", ""));
        JsonObject user = new JsonObject();
        user.addProperty("SESSION_CNT", String.valueOf(sessions.size()));
        JsonObject appCtx = new JsonObject();
        JsonObject defApp = app.getAsJsonObject("definition").getAsJsonObject("__ctx__").getAsJsonObject("app");
        appCtx.add("elements", defApp != null && defApp.has("elements") ? defApp.get("elements").deepCopy() : new JsonObject());
        JsonObject ctx = new JsonObject();
        ctx.add("promotions", filters);
        ctx.add("user", user);
        ctx.add("app", appCtx);
        JsonObject r = new JsonObject();
        r.add("__ctx__", ctx);
        r.add("*", list);
        return Http.send(req.ex(), 200, r);
    }

    /** GET promotions/{id}: {"content": Base64 JSON, "context_id", ...}, as AnalyticsManager.fetchPromotion decodes it. */
    private int promotion(Req req, String id) throws IOException {
        JsonObject c = campaign(requireApp(req), id);
        if (c == null) {
            throw Http.fail(404, "not_found", "no campaign " + id);
        }
        JsonObject r = new JsonObject();
        r.addProperty("content", Http.base64(content(c, req.scheme())));
        if (c.has("revision_id")) {
            r.add("revision_id", c.get("revision_id"));
        }
        if (c.has("context") && c.get("context").isJsonObject() && c.getAsJsonObject("context").has("id")) {
            r.add("context_id", c.getAsJsonObject("context").get("id"));
        }
        for (String k : new String[] {"steps_filter", "start_point", "elements"}) {
            if (c.has(k)) {
                r.add(k, c.get(k).deepCopy());
            }
        }
        return Http.send(req.ex(), 200, r);
    }

    /** GET translations/{lang}: {contextId: {key: text}}, as LocalDataStore.saveAllData stores it. */
    private int translation(Req req, String lang) throws IOException {
        JsonObject app = requireApp(req);
        JsonObject t = translations(app).getAsJsonObject(lang);
        if (t == null) {
            throw Http.fail(404, "not_found", "no translations for language " + lang);
        }
        return Http.send(req.ex(), 200, t.getAsJsonObject("texts").deepCopy());
    }

    /** POST events | users | logs: {"data": object or array}; each object is recorded in order. */
    private int stats(Req req, String kind) throws IOException {
        requireApp(req);
        JsonElement data = Http.payload(req.ex().getRequestBody().readAllBytes());
        int n = 0;
        if (data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    record(kind, e.getAsJsonObject());
                    n++;
                }
            }
        } else if (data.isJsonObject()) {
            record(kind, data.getAsJsonObject());
            n++;
        } else {
            throw Http.fail(400, "bad_request", "\"data\" must be an object or an array of objects");
        }
        JsonObject r = Http.obj("status", "ok");
        r.addProperty("recorded", n);
        return Http.send(req.ex(), 200, r);
    }

    private int asset(HttpExchange ex, String method, String rel) throws IOException {
        if (!method.equals("GET")) {
            ex.getResponseHeaders().set("Allow", "GET");
            throw Http.fail(405, "method_not_allowed", "use GET");
        }
        Path file = assets.resolve(java.net.URLDecoder.decode(rel, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(assets) || !Files.isRegularFile(file)) {
            throw Http.fail(404, "not_found", "no asset " + rel);
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        return Http.send(ex, 200, type, Files.readAllBytes(file));
    }

    // ---- shared with Editor --------------------------------------------------------------

    List<JsonObject> campaigns(JsonObject app) {
        return campaigns.computeIfAbsent(app.get("id").getAsString(),
                k -> Collections.synchronizedList(new ArrayList<>()));
    }

    JsonObject campaign(JsonObject app, String id) {
        List<JsonObject> list = campaigns(app);
        synchronized (list) {
            for (JsonObject c : list) {
                if (c.get("_id").getAsString().equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    JsonObject translations(JsonObject app) {
        JsonObject t = translations.getAsJsonObject(app.get("id").getAsString());
        return t == null ? new JsonObject() : t;
    }

    /** A campaign's list entry: the campaign without its "filter" and "content". */
    static JsonObject metadata(JsonObject c) {
        JsonObject m = c.deepCopy();
        m.remove("filter");
        m.remove("content");
        return m;
    }

    /** The campaign's content JSON, with the ${cta} placeholder of its CTA links set to the caller's scheme. */
    static String content(JsonObject c, String scheme) {
        String s = Http.GSON.toJson(c.get("content"));
        return scheme == null ? s : s.replace("${cta}", scheme);
    }

    /** An editor's campaign record: metadata plus Base64 "content" (CampaignRepository.parsePromotion). */
    static JsonObject campaignRecord(JsonObject c, String scheme) {
        JsonObject r = metadata(c);
        r.addProperty("content", Http.base64(content(c, scheme)));
        return r;
    }

    void record(String kind, JsonObject o) {
        recorded.get(kind).add(o);
    }

    /** Replaces ${base} in every string of the tree with the request's base URL (ending in "/"). */
    static JsonElement withBase(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                m.setValue(withBase(m.getValue(), base));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, withBase(a.get(i), base));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("${base}")) {
            return new JsonPrimitive(e.getAsString().replace("${base}", base));
        }
        return e;
    }

    static Set<String> strings(JsonElement e) {
        Set<String> out = new HashSet<>();
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
        }
        return out;
    }
}
