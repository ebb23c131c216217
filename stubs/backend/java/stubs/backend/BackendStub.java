/*
 * BackendStub: a stand-in for the app's own HTTP backend (token, news/reports search, facets,
 * symbol search, price history, watchlists), for local runs and tests. It serves only from its
 * data files (users, articles, reports, facets, symbols, prices, watchlists .json in the data
 * dir) and from what the request asks; nothing is canned. Binds to 127.0.0.1 only, over HTTPS
 * (see LocalTls), as the app's clients speak TLS only.
 *
 * Run (from the project root): mvn -q test-compile exec:java -Dexec.classpathScope=test
 *      -Dexec.mainClass=stubs.backend.BackendStub [-Dbackend.port=8089] [-Dbackend.data=...]
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {
    static final String NO_ROUTE = "no Route matched with those values";
    private static final Pattern WATCHLIST_ID = Pattern.compile(".*/watchlists/([^/]+)$");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private record Session(String email, String refreshToken, long expiresAtMillis) {
    }

    private final JsonArray users;
    private final JsonArray articles;
    private final JsonArray reports;
    private final JsonArray symbols;
    private final JsonObject prices;
    private final JsonObject watchlists;
    private final Search search;
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final long tokenTtlSeconds = Long.getLong("backend.tokenTtlSeconds", 3600);
    private HttpsServer server;
    private ExecutorService executor;
    private boolean log;

    /** Reads all data files from dataDir now; throws UncheckedIOException if one is missing. */
    public BackendStub(Path dataDir) {
        users = read(dataDir, "users.json").getAsJsonArray();
        articles = read(dataDir, "articles.json").getAsJsonArray();
        reports = read(dataDir, "reports.json").getAsJsonArray();
        symbols = read(dataDir, "symbols.json").getAsJsonArray();
        prices = read(dataDir, "prices.json").getAsJsonObject();
        watchlists = read(dataDir, "watchlists.json").getAsJsonObject();
        search = new Search(read(dataDir, "facets.json").getAsJsonObject());
    }

    private static JsonElement read(Path dir, String name) {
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
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.serverCertificates().sslContext()));
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized String baseUrl() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("backend.port", 8089);
        Path data = Path.of(System.getProperty("backend.data", "stubs/backend/data"));
        if (System.getProperty("backend.data") == null && !Files.isDirectory(data) && Files.isDirectory(Path.of("data"))) {
            data = Path.of("data"); // started from stubs/backend
        }
        BackendStub stub = new BackendStub(data);
        stub.log = true;
        stub.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println(stub.baseUrl());
    }

    // ---- routing -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = route(ex);
        } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException
                | com.google.gson.JsonParseException e) {
            status = send(ex, 400, error("invalid_request", String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            status = send(ex, 500, error("server_error", e.toString()));
        } finally {
            ex.close();
        }
        if (log) {
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
    }

    private int route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        String method = ex.getRequestMethod();
        if (path.endsWith("/gettoken/token")) {
            return method.equals("POST") ? token(ex) : notAllowed(ex, "POST");
        }
        String want;
        if (path.endsWith("/news/v1/search") || path.endsWith("/search/v1/symbol/search")) {
            want = "POST";
        } else if (path.endsWith("/news/v3/search/facets") || path.endsWith("/search/v1/chart/highcharts")
                || path.endsWith("/watchlists") || WATCHLIST_ID.matcher(path).matches()) {
            want = "GET";
        } else {
            return send(ex, 404, "text/plain; charset=utf-8", NO_ROUTE, null);
        }
        if (!method.equals(want)) {
            return notAllowed(ex, want);
        }
        String appKey = ex.getRequestHeaders().getFirst("appKey");
        if (appKey == null || appKey.isBlank()) {
            return send(ex, 403, error("missing_app_key", "the appKey header is required"));
        }
        JsonObject user = authorize(ex);
        if (user == null) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Bearer");
            return send(ex, 401, error("invalid_token", "missing, unknown or expired bearer token"));
        }
        Map<String, String> q = query(ex);
        if (path.endsWith("/news/v1/search")) {
            return send(ex, 200, newsSearch(body(ex)));
        } else if (path.endsWith("/search/v1/symbol/search")) {
            return send(ex, 200, symbolSearch(body(ex)));
        } else if (path.endsWith("/news/v3/search/facets")) {
            return send(ex, 200, facets(q));
        } else if (path.endsWith("/search/v1/chart/highcharts")) {
            return chart(ex, q, user);
        }
        JsonArray lists = watchlists.has(user.get("email").getAsString())
                ? watchlists.getAsJsonArray(user.get("email").getAsString()) : new JsonArray();
        Matcher m = WATCHLIST_ID.matcher(path);
        if (!m.matches()) {
            JsonObject r = new JsonObject();
            r.add("metadata", metadata(lists.size(), 1, Math.max(lists.size(), 20)));
            r.add("results", lists);
            return send(ex, 200, r);
        }
        for (JsonElement w : lists) {
            if (w.getAsJsonObject().get("id").getAsString().equals(m.group(1))) {
                JsonObject r = new JsonObject();
                r.add("result", w);
                return send(ex, 200, r);
            }
        }
        return send(ex, 404, "text/plain; charset=utf-8", NO_ROUTE, null);
    }

    // ---- auth ----------------------------------------------------------------------------

    /** OAuth password grant (also refresh_token grant) from the form body. */
    private int token(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String grant = form.getOrDefault("grant_type", "");
        JsonObject user = null;
        if (grant.equals("password")) {
            user = findUser(form.get("username"));
            if (user != null && !user.get("password").getAsString().equals(form.get("password"))) {
                user = null;
            }
        } else if (grant.equals("refresh_token")) {
            String email = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
            user = email == null ? null : findUser(email);
        } else {
            return send(ex, 400, error("unsupported_grant_type", "grant_type must be password or refresh_token"));
        }
        if (user == null) {
            return send(ex, 400, error("invalid_grant", grant.equals("password")
                    ? "The user name or password is incorrect." : "Unknown or already used refresh token."));
        }
        String email = user.get("email").getAsString();
        String access = newToken();
        String refresh = newToken();
        tokens.put(access, new Session(email, refresh, System.currentTimeMillis() + tokenTtlSeconds * 1000));
        refreshTokens.put(refresh, email);
        JsonObject r = new JsonObject();
        r.addProperty("access_token", access);
        r.addProperty("token_type", "Bearer");
        r.addProperty("expires_in", tokenTtlSeconds);
        r.addProperty("refresh_token", refresh);
        return send(ex, 200, r);
    }

    private JsonObject authorize(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        Session s = tokens.get(h.substring(7).trim());
        if (s == null || s.expiresAtMillis() < System.currentTimeMillis()) {
            return null;
        }
        return findUser(s.email());
    }

    private JsonObject findUser(String email) {
        for (JsonElement u : users) {
            if (email != null && u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- endpoints -----------------------------------------------------------------------

    /**
     * News (NewsRepository.searchNews) or reports (buildReportsBody: it alone carries groupBy,
     * isArchived, publication, sector, fromDate/toDate). Reports also filter by CoverDate range
     * and query.
     */
    private JsonObject newsSearch(JsonObject req) {
        boolean isReports = Arrays.stream(new String[] {"groupBy", "isArchived", "publication", "sector", "docType", "fromDate"})
                .anyMatch(req::has);
        Instant from = isReports ? Dates.parse(str(req, "fromDate"), false) : null;
        Instant to = isReports ? Dates.parse(str(req, "toDate"), true) : null;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : isReports ? reports : articles) {
            JsonObject item = e.getAsJsonObject();
            Instant d = Search.date(item, "CoverDate");
            // A report's content type matches by word: "Reports" finds "Research Reports".
            List<String> types = Search.strings(req.get("contentType"));
            boolean typeMatches = isReports
                    ? types.isEmpty() || types.stream().anyMatch(t -> String.valueOf(str(item, "ContentType")).toLowerCase().contains(t.toLowerCase()))
                    : search.matchesAny(item, "ContentType", types);
            if (typeMatches
                    && search.matchesAny(item, "commodity", Search.strings(req.get("commodity")))
                    && search.matchesAny(item, "geography", Search.strings(req.get("geography")))
                    && (!isReports || search.matchesQuery(item, str(req, "query")))
                    && (from == null || (d != null && !d.isBefore(from)))
                    && (to == null || (d != null && !d.isAfter(to)))) {
                hits.add(item);
            }
        }
        return Search.page(hits, isReports ? "CoverDate" : "UpdatedDate", num(req, "page", 1), num(req, "pageSize", 20));
    }

    /** Name (comma list), Query, getHierarchy; docType/contentType select reports. */
    private JsonArray facets(Map<String, String> q) {
        boolean isReports = q.containsKey("docType") || q.containsKey("contentType");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : isReports ? reports : articles) {
            JsonObject item = e.getAsJsonObject();
            if (search.matchesQuery(item, q.getOrDefault("Query", "*"))
                    && (!q.containsKey("docType") || search.matchesAny(item, "ReportType", List.of(q.get("docType"))))
                    && (!q.containsKey("contentType") || search.matchesAny(item, "ContentType", List.of(q.get("contentType"))))) {
                items.add(item);
            }
        }
        List<String> names = Arrays.asList(q.getOrDefault("Name", "commodity,geography").split(","));
        return search.facets(items, names, Boolean.parseBoolean(q.getOrDefault("getHierarchy", "false")));
    }

    /** Body {query: Code IN ("A","B"), page, pageSize}; counts come back as strings. */
    private JsonObject symbolSearch(JsonObject req) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : symbols) {
            JsonObject s = e.getAsJsonObject();
            if (search.matchesQuery(s, str(req, "query"))) {
                hits.add(withLatestPrice(s.deepCopy()));
            }
        }
        int page = num(req, "page", 1);
        int size = num(req, "pageSize", 20);
        JsonArray items = new JsonArray();
        hits.stream().skip((long) (page - 1) * size).limit(size).forEach(items::add);
        JsonObject r = new JsonObject();
        r.add("Items", items);
        r.addProperty("Page", String.valueOf(page));
        r.addProperty("PageSize", String.valueOf(size));
        r.addProperty("Total", String.valueOf(items.size()));
        r.addProperty("TotalRecordCount", String.valueOf(hits.size()));
        return r;
    }

    /** Fills Price, DeltaPrice, DeltaPercent, Date and AssessmentDate from prices.json. */
    private JsonObject withLatestPrice(JsonObject s) {
        List<Object[]> h = history(s.get("Symbol").getAsString());
        if (!h.isEmpty()) {
            Object[] last = h.get(h.size() - 1);
            BigDecimal price = (BigDecimal) last[1];
            BigDecimal prev = h.size() > 1 ? (BigDecimal) h.get(h.size() - 2)[1] : price;
            BigDecimal delta = price.subtract(prev);
            String day = Instant.ofEpochMilli((Long) last[0]).toString().replace("Z", "");
            s.addProperty("Price", price.toPlainString());
            s.addProperty("DeltaPrice", delta.toPlainString());
            s.addProperty("DeltaPercent", prev.signum() == 0 ? "0"
                    : delta.multiply(BigDecimal.valueOf(100)).divide(prev, 2, RoundingMode.HALF_UP).toPlainString());
            s.addProperty("Date", day);
            s.addProperty("AssessmentDate", day);
        }
        return s;
    }

    /** [epochMillis(Long), price(BigDecimal)] sorted by time; day offsets count from today UTC. */
    private List<Object[]> history(String symbol) {
        List<Object[]> out = new ArrayList<>();
        if (!prices.has(symbol)) {
            return out;
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonElement p : prices.getAsJsonArray(symbol)) {
            JsonArray pair = p.getAsJsonArray();
            JsonElement day = pair.get(0);
            long t = day.getAsJsonPrimitive().isNumber()
                    ? today.plusDays(day.getAsLong()).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
                    : Dates.parse(day.getAsString(), false).toEpochMilli();
            out.add(new Object[] {t, pair.get(1).getAsBigDecimal()});
        }
        out.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        return out;
    }

    /** Symbol, FromDate, ToDate (timestamp ignored) -> [[epochMillis, price], ...]. */
    private int chart(HttpExchange ex, Map<String, String> q, JsonObject user) throws IOException {
        String symbol = q.get("Symbol");
        if (symbol == null || symbol.isBlank()) {
            throw new IllegalArgumentException("Symbol is required");
        }
        Instant from = Dates.parse(q.get("FromDate"), false);
        Instant to = Dates.parse(q.get("ToDate"), true);
        if (from != null && to != null && from.isAfter(to)) {
            from = Dates.parse(q.get("ToDate"), false);
            to = Dates.parse(q.get("FromDate"), true);
        }
        JsonArray out = new JsonArray();
        String code;
        if (Search.strings(user.get("notEntitled")).stream().anyMatch(symbol::equalsIgnoreCase)) {
            code = "SYMBOL-NOT-AUTHORIZED";
        } else if (!prices.has(symbol)) {
            code = "SYMBOL-NOT-FOUND";
        } else {
            code = "OK";
            for (Object[] p : history(symbol)) {
                long t = (Long) p[0];
                if ((from == null || t >= from.toEpochMilli()) && (to == null || t <= to.toEpochMilli())) {
                    JsonArray pair = new JsonArray();
                    pair.add(t);
                    pair.add((BigDecimal) p[1]);
                    out.add(pair);
                }
            }
        }
        return send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out),
                Map.of("x-symbolhistory-response-code", code));
    }

    // ---- helpers -------------------------------------------------------------------------

    private static JsonObject metadata(int count, int page, int pageSize) {
        JsonObject m = new JsonObject();
        m.addProperty("count", count);
        m.addProperty("page", page);
        m.addProperty("pageSize", pageSize);
        m.addProperty("queryTime", 0);
        return m;
    }

    private static JsonObject error(String code, String description) {
        JsonObject e = new JsonObject();
        e.addProperty("error", code);
        e.addProperty("error_description", description);
        return e;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key, int def) {
        int n = o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : def;
        return Math.max(1, Math.min(n, 100));
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        JsonElement e = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        if (!e.isJsonObject()) {
            throw new IllegalArgumentException("a JSON object body is required");
        }
        return e.getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static Map<String, String> query(HttpExchange ex) {
        return parseForm(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return out;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            out.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private int notAllowed(HttpExchange ex, String allow) throws IOException {
        return send(ex, 405, "application/json; charset=utf-8", GSON.toJson(error("method_not_allowed", "use " + allow)),
                Map.of("Allow", allow));
    }

    private static int send(HttpExchange ex, int status, JsonElement json) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", GSON.toJson(json), null);
    }

    private static int send(HttpExchange ex, int status, String type, String body, Map<String, String> headers)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if (headers != null) {
            headers.forEach(ex.getResponseHeaders()::set);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        return status;
    }
}
