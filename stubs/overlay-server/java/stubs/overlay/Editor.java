/*
 * Serves the editor routes of the overlay stub, which route dispatches by path and method. Logging
 * in comes first and may take two steps. A user with an MFA code is parked in pendingMfa for five
 * minutes, keyed by the app key plus the device id, until the code arrives. A successful login
 * stores a random hex token in sessions, which lasts tokenTtlSeconds. Every private and protected
 * route then needs a live token, sent in the auth query parameter or header, whose app matches the
 * app in the path. Segmentation edits lock the shared segmentations object, walk-thru edits lock
 * the stub's campaign list, and captures and uploads are recorded through the stub.
 */
package stubs.overlay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The editor ("power mode") part of the overlay stub: login with an optional MFA step, who-am-I,
 * segmentations (elements, screens, goals), campaign labels, languages, the editor's campaign
 * list, capture saves and the multipart uploads (screenshots, log file, integration icon). Users,
 * segmentations and labels come from editors.json, segmentations.json and labels.json; captures
 * change the in-memory copies only.
 */
final class Editor {
    private static final Pattern WHO_AM_I = Pattern.compile("private/whoAmI/([^/]+)");
    private static final Pattern SEGMENTATIONS = Pattern.compile("private/apps/([^/]+)/segmentations(?:/([^/]+))?");
    private static final Pattern APP_PROMOTIONS = Pattern.compile("private/apps/([^/]+)/promotions(?:/([^/]+))?");
    private static final Pattern APP_UPLOAD = Pattern.compile("private/apps/([^/]+)/(logs|integrate)");
    private static final Pattern SCREENSHOT = Pattern.compile("private/screenshot/account/([^/]+)/apps/([^/]+)/(.+)");
    private static final Pattern PROTECTED_PROMOTIONS = Pattern.compile("protected/promotions(?:/([^/]+))?");

    private record Session(String token, JsonObject user, JsonObject app, long expiresAtMillis) {
    }

    private record PendingMfa(JsonObject user, JsonObject app, long expiresAtMillis) {
    }

    private final OverlayStub stub;
    private final JsonArray users;
    private final JsonObject segmentations;
    private final JsonObject labels;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, PendingMfa> pendingMfa = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final long tokenTtlSeconds = Long.getLong("overlay.tokenTtlSeconds", 3600);

    Editor(OverlayStub stub, JsonArray users, JsonObject segmentations, JsonObject labels) {
        this.stub = stub;
        this.users = users;
        this.segmentations = segmentations;
        this.labels = labels;
    }

    /** Handles the editor's routes; -1 when the path is none of them. */
    int route(OverlayStub.Req req) throws IOException {
        String p = req.path();
        Matcher m;
        if (p.equals("auth")) {
            OverlayStub.allow(req, "POST");
            return login(req);
        } else if ((m = WHO_AM_I.matcher(p)).matches()) {
            OverlayStub.allow(req, "GET");
            return whoAmI(req, m.group(1));
        } else if ((m = SEGMENTATIONS.matcher(p)).matches()) {
            Session s = session(req);
            JsonObject app = ownApp(s, m.group(1));
            if (m.group(2) == null && req.method().equals("GET")) {
                return listSegmentations(req, app);
            }
            OverlayStub.allow(req, "POST", "PUT");
            return m.group(2) == null ? capture(req, app) : recapture(req, app, m.group(2));
        } else if ((m = APP_PROMOTIONS.matcher(p)).matches()) {
            OverlayStub.allow(req, "POST", "PUT");
            JsonObject app = ownApp(session(req), m.group(1));
            JsonObject data = Http.payloadObject(req.ex().getRequestBody().readAllBytes());
            recordCapture(req, data);
            return Http.send(req.ex(), 200, dataList(saveWalkthru(req, app, data, m.group(2))));
        } else if (p.equals("protected/campaignlabels")) {
            OverlayStub.allow(req, "GET");
            JsonObject app = protectedApp(req);
            JsonObject entry = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(labels.has(Http.str(app, "id")) ? labels.get(Http.str(app, "id")).deepCopy() : new JsonObject());
            entry.add("campaignLabels", list);
            return Http.send(req.ex(), 200, dataList(entry));
        } else if (p.equals("protected/languages")) {
            OverlayStub.allow(req, "GET");
            return languages(req, protectedApp(req));
        } else if ((m = PROTECTED_PROMOTIONS.matcher(p)).matches()) {
            OverlayStub.allow(req, "GET");
            return promotions(req, protectedApp(req), m.group(1));
        } else if ((m = SCREENSHOT.matcher(p)).matches()) {
            OverlayStub.allow(req, "POST");
            return upload(req, "screenshots", m.group(1), m.group(2), m.group(3));
        } else if ((m = APP_UPLOAD.matcher(p)).matches()) {
            OverlayStub.allow(req, "POST");
            return upload(req, m.group(2).equals("logs") ? "logfiles" : "integrations", null, m.group(1), m.group(2));
        }
        return -1;
    }

    // ---- login ---------------------------------------------------------------------------

    /**
     * POST auth, JSON path of the SDK (its "mfa" flag): {data: {username, password,
     * password_version, x-<name>-key: Base64 "key;code", user data...}}. A user with an MFA code
     * gets the text reply "MFA=<Base64>" (HttpRequestTask turns it into {mfa, b64}); the SDK then
     * posts {data: {code: int, x-<name>-key, user data...}} to the same URL. Failures are
     * non-2xx with {data: {msg}}, which CampaignRepository.loginPowerMode shows.
     */
    private int login(OverlayStub.Req req) throws IOException {
        JsonObject body = Http.payloadObject(req.ex().getRequestBody().readAllBytes());
        String credentials = Http.keyMember(body.asMap());
        if (credentials == null) {
            credentials = Http.keyHeader(req.ex());
        }
        JsonObject app = stub.appByCredentials(credentials);
        if (app == null) {
            throw loginFailure(401, "Application key not found");
        }
        String client = credentials + "|" + clientId(body);
        if (!body.has("username") && body.has("code")) {
            PendingMfa pending = pendingMfa.get(client);
            if (pending == null || pending.expiresAtMillis() < System.currentTimeMillis()) {
                pendingMfa.remove(client);
                throw loginFailure(401, "No login is waiting for a verification code, please log in again");
            }
            // the SDK sends the code as a number, so leading zeros are lost: compare numerically
            if (!sameNumber(Http.str(body, "code"), Http.str(pending.user().getAsJsonObject("mfa"), "code"))) {
                throw loginFailure(401, "Invalid verification code");
            }
            pendingMfa.remove(client);
            return Http.send(req.ex(), 200, loggedIn(req, pending.user(), pending.app()));
        }
        JsonObject user = findUser(Http.str(body, "username"));
        if (user == null || !passwordMatches(user, app, body) || !OverlayStub.strings(user.get("apps")).contains(Http.str(app, "id"))) {
            throw loginFailure(401, "Wrong username or password");
        }
        if (user.has("mfa")) {
            pendingMfa.put(client, new PendingMfa(user, app, System.currentTimeMillis() + 300_000));
            JsonObject hint = Http.obj("username", Http.str(user, "username"), "method", "totp");
            hint.addProperty("digits", 6);
            String b64 = Base64.getEncoder().withoutPadding().encodeToString(hint.toString().getBytes(StandardCharsets.UTF_8));
            return Http.send(req.ex(), 200, "text/plain; charset=utf-8", ("MFA=" + b64).getBytes(StandardCharsets.UTF_8));
        }
        return Http.send(req.ex(), 200, loggedIn(req, user, app));
    }

    /** The login reply UserSession.parseSession reads: token and user {account_id, role, sdk {...}}. */
    private JsonObject loggedIn(OverlayStub.Req req, JsonObject user, JsonObject app) {
        String token = newToken();
        sessions.put(token, new Session(token, user, app, System.currentTimeMillis() + tokenTtlSeconds * 1000));
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.add("user", userJson(req, user, app));
        return r;
    }

    private JsonObject userJson(OverlayStub.Req req, JsonObject user, JsonObject app) {
        String api = Http.requestBase(req.ex()) + "api/";
        String appId = Http.str(app, "id");
        JsonObject sdk = new JsonObject();
        sdk.addProperty("app_id", appId);
        // ScreenCaptureSaver turns "segmentations?" into "segmentations/<id>?" for recaptures
        sdk.addProperty("capture_url", api + "private/apps/" + appId + "/segmentations?qsrc=sdk");
        // PowerModePresenter puts the route ("logs") in place of ${ROUTE}
        sdk.addProperty("app_url", api + "private/apps/" + appId + "/${ROUTE}");
        // ApiClient.integrateApp appends "&fonts=...", so the URL carries a query already
        sdk.addProperty("integration_url", api + "private/apps/" + appId + "/integrate?qsrc=sdk");
        sdk.addProperty("is_integrated", app.has("integrated") && app.get("integrated").getAsBoolean());
        JsonObject u = new JsonObject();
        u.addProperty("username", Http.str(user, "username"));
        u.addProperty("display_name", Http.str(user, "display_name"));
        u.addProperty("account_id", Http.str(user, "account_id"));
        u.add("role", user.has("roles") ? user.get("roles").deepCopy() : new JsonArray());
        u.add("sdk", sdk);
        return u;
    }

    /** password_version "2" (app power_mode setting, or as sent) means the SDK sent SHA-512 hex of the password. */
    private static boolean passwordMatches(JsonObject user, JsonObject app, JsonObject body) {
        String given = Http.str(body, "password");
        String stored = Http.str(user, "password");
        if (given == null || stored == null) {
            return false;
        }
        String version = Http.str(body, "password_version");
        if (version == null) {
            JsonObject ctxApp = app.getAsJsonObject("definition").getAsJsonObject("__ctx__").getAsJsonObject("app");
            JsonObject pm = ctxApp == null ? null : ctxApp.getAsJsonObject("power_mode");
            version = pm == null ? "1" : String.valueOf(Http.str(pm, "password_version"));
        }
        return "2".equals(version) ? sha512Hex(stored).equalsIgnoreCase(given) : stored.equals(given);
    }

    private static String sha512Hex(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Which device a login comes from: the first of the user-data ids the SDK sends with both login steps. */
    private static String clientId(JsonObject body) {
        for (String k : new String[] {"app_session_id", "uid", "installation_id", "did"}) {
            String v = Http.str(body, k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    private static boolean sameNumber(String a, String b) {
        try {
            return a != null && b != null && Long.parseLong(a.trim()) == Long.parseLong(b.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Http.Reply loginFailure(int status, String msg) {
        JsonObject data = Http.obj("msg", msg);
        JsonObject r = new JsonObject();
        r.add("data", data);
        return new Http.Reply(status, r);
    }

    private JsonObject findUser(String username) {
        for (JsonElement u : users) {
            if (username != null && username.trim().equalsIgnoreCase(Http.str(u.getAsJsonObject(), "username"))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** Lower-case hex: the SDK reads any login reply containing "MFA" as the MFA step, so a token must never hold it. */
    private String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---- sessions ------------------------------------------------------------------------

    /** GET private/whoAmI/{token}?auth={token}: 200 with the user while the token lives, else 403. */
    private int whoAmI(OverlayStub.Req req, String token) throws IOException {
        String auth = req.query().get("auth");
        Session s = live(token);
        if (s == null || (auth != null && !auth.equals(token))) {
            throw Http.fail(403, "token_expired", "unknown or expired token");
        }
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.add("user", userJson(req, s.user(), s.app()));
        return Http.send(req.ex(), 200, r);
    }

    private Session live(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.expiresAtMillis() < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    /** The session of the token sent as the auth query parameter or header; else a 403 (the SDK's re-login signal). */
    private Session session(OverlayStub.Req req) {
        for (String token : new String[] {req.query().get("auth"), req.ex().getRequestHeaders().getFirst("auth")}) {
            Session s = live(token);
            if (s != null) {
                return s;
            }
        }
        throw Http.fail(403, "token_expired", "missing, unknown or expired token (auth)");
    }

    private static JsonObject ownApp(Session s, String appId) {
        if (!appId.equals(Http.str(s.app(), "id"))) {
            throw Http.fail(404, "not_found", "no app " + appId + " for this user");
        }
        return s.app();
    }

    /** protected/... calls name the app in x-<name>-key (the session's app id) next to auth. */
    private JsonObject protectedApp(OverlayStub.Req req) {
        Session s = session(req);
        String appId = Http.keyMember(req.query());
        return appId == null || appId.isEmpty() ? s.app() : ownApp(s, appId);
    }

    // ---- editor data ---------------------------------------------------------------------

    private JsonObject segmentationsOf(JsonObject app) {
        String id = Http.str(app, "id");
        synchronized (segmentations) {
            if (!segmentations.has(id)) {
                JsonObject s = new JsonObject();
                s.add("elements", new JsonObject());
                s.add("views", new JsonArray());
                s.add("goals", new JsonArray());
                segmentations.add(id, s);
            }
            return segmentations.getAsJsonObject(id);
        }
    }

    /**
     * GET private/apps/{id}/segmentations?categories=[...]: {data: [{elements: {id: {id, name,
     * data (JSON text), modification_ts}}, views: [...], goals: [...]}]} for the categories asked.
     */
    private int listSegmentations(OverlayStub.Req req, JsonObject app) throws IOException {
        Set<String> categories;
        try {
            categories = OverlayStub.strings(JsonParser.parseString(req.query().getOrDefault("categories", "[]")));
        } catch (RuntimeException e) {
            throw Http.fail(400, "bad_request", "categories must be a JSON array");
        }
        if (categories.isEmpty()) {
            categories = Set.of("element", "view", "goal");
        }
        JsonObject seg = segmentationsOf(app);
        JsonObject out = new JsonObject();
        synchronized (segmentations) {
            if (categories.contains("element")) {
                JsonObject elements = new JsonObject();
                seg.getAsJsonObject("elements").entrySet().forEach(e -> elements.add(e.getKey(), wire(e.getValue().getAsJsonObject())));
                out.add("elements", elements);
            }
            if (categories.contains("view")) {
                JsonArray views = new JsonArray();
                seg.getAsJsonArray("views").forEach(v -> views.add(wire(v.getAsJsonObject())));
                out.add("views", views);
            }
            if (categories.contains("goal")) {
                out.add("goals", seg.getAsJsonArray("goals").deepCopy());
            }
        }
        return Http.send(req.ex(), 200, dataList(out));
    }

    /** A segmentation as sent: "data" is JSON text (FlowItem parses it), "locked" stays on the server. */
    private static JsonObject wire(JsonObject s) {
        JsonObject w = s.deepCopy();
        w.remove("locked");
        if (w.has("data") && !w.get("data").isJsonPrimitive()) {
            w.addProperty("data", Http.GSON.toJson(w.get("data")));
        }
        return w;
    }

    /**
     * POST capture_url (private/apps/{id}/segmentations): {data: {name, value, category
     * (element | view | walkthrough), type, _id?, ...}}. Elements and screens are added (or,
     * with a known _id, updated) and answered {data: [{_id, ...}]}; walk-thrus become campaigns.
     */
    private int capture(OverlayStub.Req req, JsonObject app) throws IOException {
        JsonObject data = Http.payloadObject(req.ex().getRequestBody().readAllBytes());
        recordCapture(req, data);
        String category = String.valueOf(Http.str(data, "category"));
        if (category.equals("walkthrough")) {
            return Http.send(req.ex(), 200, dataList(saveWalkthru(req, app, data, null)));
        }
        if (!category.equals("element") && !category.equals("view")) {
            throw Http.fail(400, "bad_request", "category must be element, view or walkthrough");
        }
        JsonObject seg = segmentationsOf(app);
        synchronized (segmentations) {
            long id = Http.num(data, "_id", 0);
            JsonObject entry = id > 0 ? find(seg, String.valueOf(id)) : null;
            if (entry == null) {
                id = nextId(seg);
                entry = new JsonObject();
                entry.addProperty("id", String.valueOf(id));
                if (category.equals("element")) {
                    seg.getAsJsonObject("elements").add(String.valueOf(id), entry);
                } else {
                    seg.getAsJsonArray("views").add(entry);
                }
            }
            update(entry, data);
            return Http.send(req.ex(), 200, dataList(captureReply(entry, category)));
        }
    }

    /**
     * POST/PUT private/apps/{id}/segmentations/{sid} (recapture, "force": true). A segmentation
     * marked locked in the data is answered {status: 101}, the SDK's "used in an active segment".
     */
    private int recapture(OverlayStub.Req req, JsonObject app, String sid) throws IOException {
        JsonObject data = Http.payloadObject(req.ex().getRequestBody().readAllBytes());
        recordCapture(req, data);
        JsonObject seg = segmentationsOf(app);
        synchronized (segmentations) {
            JsonObject entry = find(seg, sid);
            if (entry == null) {
                throw Http.fail(404, "not_found", "no segmentation " + sid);
            }
            if (entry.has("locked") && entry.get("locked").getAsBoolean()) {
                JsonObject r = Http.obj("msg", "The element is used in an active segment");
                r.addProperty("status", 101);
                return Http.send(req.ex(), 200, r);
            }
            update(entry, data);
            String category = seg.getAsJsonObject("elements").has(sid) ? "element" : "view";
            return Http.send(req.ex(), 200, dataList(captureReply(entry, category)));
        }
    }

    private static void update(JsonObject entry, JsonObject data) {
        if (Http.str(data, "name") != null) {
            entry.addProperty("name", Http.str(data, "name"));
        }
        // an element's descriptor comes as JSON text in client_ctx (its "value" is a CRC32 of it);
        // a screen's name comes in "value"
        if ("element".equals(Http.str(data, "category")) && Http.str(data, "client_ctx") != null) {
            entry.add("data", JsonParser.parseString(Http.str(data, "client_ctx")));
        } else if (Http.str(data, "value") != null) {
            entry.addProperty("data", Http.str(data, "value"));
        }
        entry.addProperty("modification_ts", System.currentTimeMillis() / 1000);
    }

    private static JsonObject captureReply(JsonObject entry, String category) {
        JsonObject r = wire(entry);
        r.addProperty("_id", Long.parseLong(Http.str(entry, "id")));
        r.addProperty("category", category);
        if (r.has("data")) {
            r.add("value", r.get("data"));
        }
        return r;
    }

    private static JsonObject find(JsonObject seg, String id) {
        if (seg.getAsJsonObject("elements").has(id)) {
            return seg.getAsJsonObject("elements").getAsJsonObject(id);
        }
        for (JsonElement v : seg.getAsJsonArray("views")) {
            if (id.equals(Http.str(v.getAsJsonObject(), "id"))) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    private static long nextId(JsonObject seg) {
        long max = 0;
        for (String k : seg.getAsJsonObject("elements").keySet()) {
            max = Math.max(max, parse(k));
        }
        for (String list : new String[] {"views", "goals"}) {
            for (JsonElement v : seg.getAsJsonArray(list)) {
                max = Math.max(max, parse(Http.str(v.getAsJsonObject(), "id")));
            }
        }
        return max + 1;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Saves a walk-thru (capture with category walkthrough, or the walk-thru edits posted to
     * private/apps/{id}/promotions): {_id (0 = new), name, content (Base64 JSON)?, context?,
     * type, convertToSWT?}. Answers the campaign record. New campaigns are drafts (enabled false).
     */
    private JsonObject saveWalkthru(OverlayStub.Req req, JsonObject app, JsonObject data, String pathId) {
        long id = pathId != null ? parse(pathId) : Http.num(data, "_id", 0);
        JsonObject content = null;
        if (Http.str(data, "content") != null) {
            try {
                content = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(Http.str(data, "content")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw Http.fail(400, "bad_request", "content must be Base64 of a JSON object");
            }
        }
        List<JsonObject> list = stub.campaigns(app);
        synchronized (list) {
            JsonObject c = id > 0 ? stub.campaign(app, String.valueOf(id)) : null;
            if (c == null) {
                long max = 0;
                for (JsonObject x : list) {
                    max = Math.max(max, x.get("_id").getAsLong());
                }
                c = new JsonObject();
                c.addProperty("_id", max + 1);
                c.addProperty("name", "");
                c.addProperty("trigger", 1);
                c.addProperty("type", Http.num(data, "type", 3));
                c.addProperty("cap", -1);
                c.addProperty("priority", 1);
                c.addProperty("enabled", false);
                c.add("context", Http.obj("id", "ctx-" + (max + 1)));
                c.addProperty("filter", "");
                boolean swt = data.has("convertToSWT") && data.get("convertToSWT").getAsBoolean();
                JsonObject empty = Http.obj("cls", swt ? "SWT" : "WALKTHROUGH");
                empty.addProperty("version", 1);
                empty.add("steps", new JsonArray());
                c.add("content", empty);
                list.add(c);
            }
            if (Http.str(data, "name") != null && !Http.str(data, "name").isEmpty()) {
                c.addProperty("name", Http.str(data, "name"));
            }
            if (content != null) {
                c.add("content", content);
            }
            if (data.has("context") && data.get("context").isJsonObject()) {
                c.add("context", data.get("context").deepCopy());
            }
            return OverlayStub.campaignRecord(c, req.scheme());
        }
    }

    /** GET protected/languages: {languages: [{name, url}]}; url is the runtime translations URL. */
    private int languages(OverlayStub.Req req, JsonObject app) throws IOException {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : stub.translations(app).entrySet()) {
            list.add(Http.obj("name", Http.str(e.getValue().getAsJsonObject(), "name"),
                    "url", Http.requestBase(req.ex()) + "api/translations/" + e.getKey()));
        }
        JsonObject r = new JsonObject();
        r.add("languages", list);
        return Http.send(req.ex(), 200, r);
    }

    /** GET protected/promotions[/{id}]: {data: [{promotions: [campaign records]}]}. */
    private int promotions(OverlayStub.Req req, JsonObject app, String id) throws IOException {
        JsonArray records = new JsonArray();
        List<JsonObject> list = stub.campaigns(app);
        synchronized (list) {
            for (JsonObject c : list) {
                if (id == null || c.get("_id").getAsString().equals(id)) {
                    records.add(OverlayStub.campaignRecord(c, req.scheme()));
                }
            }
        }
        if (id != null && records.isEmpty()) {
            throw Http.fail(404, "not_found", "no campaign " + id);
        }
        JsonObject entry = new JsonObject();
        entry.add("promotions", records);
        return Http.send(req.ex(), 200, dataList(entry));
    }

    private void recordCapture(OverlayStub.Req req, JsonObject data) {
        JsonObject r = Http.obj("method", req.method(), "path", req.path());
        r.add("data", data.deepCopy());
        stub.record("captures", r);
    }

    // ---- uploads -------------------------------------------------------------------------

    /**
     * Multipart POST (MultipartUploader: part "userfile"). A token sent (auth header or query)
     * must be live and of the path's app; without one (screenshot uploads carry none) a live
     * session of the path's account and app is required. Records the file part's size.
     */
    private int upload(OverlayStub.Req req, String kind, String accountId, String appId, String target) throws IOException {
        String token = req.query().get("auth");
        if (token == null) {
            token = req.ex().getRequestHeaders().getFirst("auth");
        }
        Session s = live(token);
        boolean allowed = s != null ? appId.equals(Http.str(s.app(), "id"))
                && (accountId == null || accountId.equals(Http.str(s.user(), "account_id")))
                : token == null && sessions.values().stream().anyMatch(x -> x.expiresAtMillis() >= System.currentTimeMillis()
                        && appId.equals(Http.str(x.app(), "id"))
                        && (accountId == null || accountId.equals(Http.str(x.user(), "account_id"))));
        if (!allowed) {
            throw Http.fail(403, "token_expired", "no live editor session for this app");
        }
        List<Multipart.Part> parts = Multipart.parse(req.ex().getRequestHeaders().getFirst("Content-Type"),
                req.ex().getRequestBody().readAllBytes());
        Multipart.Part file = parts.stream().filter(x -> x.filename() != null).findFirst()
                .orElseThrow(() -> Http.fail(400, "bad_request", "no file part"));
        JsonObject r = Http.obj("path", req.path(), "target", target, "app_id", appId, "field", file.name(),
                "filename", file.filename(), "content_type", file.contentType());
        if (accountId != null) {
            r.addProperty("account_id", accountId);
        }
        r.addProperty("size", file.content().length);
        stub.record(kind, r);
        if (kind.equals("integrations")) {
            stub.appById(appId).addProperty("integrated", true);
        }
        JsonObject reply = Http.obj("status", "ok");
        reply.addProperty("size", file.content().length);
        return Http.send(req.ex(), 200, reply);
    }

    private static JsonObject dataList(JsonObject entry) {
        JsonArray data = new JsonArray();
        data.add(entry);
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }
}
