package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (the server ApiEndPoints names, ".../api/public/"), which can't be
 * had: a small working server on 127.0.0.1 (JDK HttpServer + Gson) holding its data in memory in a
 * {@link Store} loaded from the seed file, answering from that data and applying the changes posted.
 *
 * Routes are matched against the path relative to "/api/public/" with trailing slashes removed
 * (e.g. "alrovik/restaurants/(\\d+)"); a path outside /api/public/ is matched as is (starting with
 * "/", e.g. "/v1/payment_intents" for Stripe). Each area registers its routes from its own class,
 * listed in the constructor. Run: java -cp <classes>:<gson.jar> server.StandInServer [port]
 * (seed path: -Dstandin.seed=..., default stubs/seed.json; -Dstandin.log=true logs each request).
 */
public final class StandInServer {
    public static final String PREFIX = "/api/public/";

    /** A route's handler. Throw {@link #fail} / {@link #invalid} for error answers. */
    public interface Handler { Res handle(Req r) throws Exception; }

    /** An error answer thrown from a handler. */
    public static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final transient Res res;
        HttpError(Res res, String msg) { super(msg, null, false, false); this.res = res; }
    }

    private record Route(String[] methods, Pattern pattern, Handler handler) { }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final boolean log = Boolean.getBoolean("standin.log");
    public final Store store;

    private StandInServer(int port, Store store) throws IOException {
        this.store = store;
        // One line per area: each registers its own routes.
        SessionApi.register(this, store);
        DashboardApi.register(this, store);
        CardReaderApi.register(this, store);
        PaymentEntryApi.register(this, store);
        MotoApi.register(this, store);
        BankingApi.register(this, store);
        ChatApi.register(this, store);
        SettingsApi.register(this, store);
        PaymentsApi.register(this, store);
        MerchantTransactionsApi.register(this, store);
        OrdersApi.register(this, store);
        BookingsApi.register(this, store);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with a fresh copy of the seed (-Dstandin.seed, default stubs/seed.json). */
    public static StandInServer start(int port) {
        return start(port, Store.load(System.getProperty("standin.seed", "stubs/seed.json")));
    }

    public static StandInServer start(int port, Store store) {
        try { return new StandInServer(port, store); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + PREFIX; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- routing ----

    /** method: "GET", "POST", "PUT|POST", or "*"; pathRegex: full match on the relative path. */
    public void route(String method, String pathRegex, Handler h) {
        routes.add(new Route(method.toUpperCase().split("\\|"), Pattern.compile(pathRegex), h));
    }

    public static HttpError fail(int status, String message) { return new HttpError(Res.message(status, message), message); }

    /** Laravel-style validation error: 422 {"message": m, "errors": {field: [m]}}. */
    public static HttpError invalid(String field, String message) {
        JsonObject o = new JsonObject(), errors = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(message);
        errors.add(field, a);
        o.addProperty("message", message);
        o.add("errors", errors);
        return new HttpError(Res.json(422, o), message);
    }

    /** Throws a 422 validation error when a param is missing or empty; returns it trimmed. */
    public static String required(Req r, String field) {
        String v = r.param(field);
        if (v == null || v.trim().isEmpty()) throw invalid(field, "The " + field.replace('_', ' ') + " field is required.");
        return v.trim();
    }

    // ---- auth ----

    /** The user of the request's token (x-token header, or Authorization: Bearer), or null. */
    public JsonObject user(Req r) {
        String t = r.header("x-token");
        String auth = r.header("authorization");
        if ((t == null || t.isEmpty()) && auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) t = auth.substring(7).trim();
        if (t == null || t.isEmpty()) return null;
        JsonObject tok = store.first("tokens", "token", t);
        if (tok == null) return null;
        r.token = t;
        return store.find("users", Store.str(tok, "user_id"));
    }

    /** Wraps a handler of a protected path: 401 {"message":"Unauthenticated"} without a known token; sets r.user. */
    public Handler authed(Handler h) {
        return r -> {
            r.user = user(r);
            if (r.user == null) throw fail(401, "Unauthenticated");
            return h.handle(r);
        };
    }

    /** Ids of a user's restaurants ("res_id" plus the "restaurants" array). */
    public static List<String> restaurantIds(JsonObject user) {
        List<String> ids = new ArrayList<>();
        if (Store.str(user, "res_id") != null) ids.add(Store.str(user, "res_id"));
        if (user.has("restaurants")) for (JsonElement e : user.getAsJsonArray("restaurants")) if (!ids.contains(e.getAsString())) ids.add(e.getAsString());
        return ids;
    }

    /** The restaurant with this id (or the signed-in user's own when id is null/empty): 404 if unknown, 403 if not the user's. */
    public JsonObject restaurant(Req r, String id) {
        if (id == null || id.isEmpty()) id = Store.str(r.user, "res_id");
        JsonObject rest = store.find("restaurants", id);
        if (rest == null) throw fail(404, "Restaurant not found");
        if (r.user != null && !restaurantIds(r.user).contains(Store.str(rest, "id"))) throw fail(403, "This action is unauthorized.");
        return rest;
    }

    /** The business with this id (or the user's first): 404 if unknown, 403 if not the user's. */
    public JsonObject business(Req r, String id) {
        List<String> ids = new ArrayList<>();
        if (r.user != null && r.user.has("business_ids")) for (JsonElement e : r.user.getAsJsonArray("business_ids")) ids.add(e.getAsString());
        if (id == null || id.isEmpty()) id = ids.isEmpty() ? null : ids.get(0);
        JsonObject b = store.find("businesses", id);
        if (b == null) throw fail(404, "Business not found");
        if (r.user != null && !ids.contains(Store.str(b, "id"))) throw fail(403, "This action is unauthorized.");
        return b;
    }

    // ---- list answers ----

    /** Laravel paginator: {current_page, data, from, last_page, per_page, to, total}; page/per_page from params. */
    public static JsonObject paginate(Req r, List<JsonObject> items, int defaultPerPage) {
        int per = Math.max(1, r.intParam("per_page", defaultPerPage)), total = items.size();
        int last = Math.max(1, (total + per - 1) / per), page = Math.max(1, r.intParam("page", 1));
        JsonArray data = new JsonArray();
        int from = (page - 1) * per;
        for (int i = from; i < Math.min(total, from + per); i++) data.add(items.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("current_page", page);
        o.add("data", data);
        o.addProperty("from", data.size() == 0 ? null : from + 1);
        o.addProperty("last_page", last);
        o.addProperty("per_page", per);
        o.addProperty("to", data.size() == 0 ? null : from + data.size());
        o.addProperty("total", total);
        return o;
    }

    /** A plain array when nopaginate=1, else a Laravel page of 15. */
    public static JsonElement listOrPage(Req r, List<JsonObject> items) {
        if ("1".equals(r.param("nopaginate")) || "true".equals(r.param("nopaginate"))) {
            JsonArray a = new JsonArray();
            items.forEach(a::add);
            return a;
        }
        return paginate(r, items, 15);
    }

    // ---- HTTP plumbing ----

    private void dispatch(HttpExchange ex) throws IOException {
        Res res;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod().toUpperCase();
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
            r.path = (path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path).replaceAll("/+$", "");
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
            r.raw = ex.getRequestBody().readAllBytes();
            parseBody(r);
            res = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                Matcher m = rt.pattern.matcher(r.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!methodMatches(rt.methods, r.method)) continue;
                r.groups = new ArrayList<>();
                for (int i = 1; i <= m.groupCount(); i++) r.groups.add(m.group(i));
                synchronized (store) { res = rt.handler.handle(r); }
                break;
            }
            if (res == null) res = pathKnown ? Res.message(405, "Method not allowed") : Res.message(404, "Not found");
        } catch (HttpError e) {
            res = e.res;
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.message(500, "Server error: " + e);
        }
        if (log) {
            Map<String, String> shown = r.params();
            shown.replaceAll((k, v) -> k.contains("password") ? "***" : v);
            System.err.println("[standin] " + r.method + " " + ex.getRequestURI() + " " + shown + " -> " + res.status);
        }
        res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(res.body); }
    }

    private static boolean methodMatches(String[] methods, String method) {
        for (String m : methods) if (m.equals("*") || m.equals(method)) return true;
        return false;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(Req r) {
        if (r.raw.length == 0) return;
        String ct = r.headers.getOrDefault("content-type", "").toLowerCase();
        String text = new String(r.raw, StandardCharsets.UTF_8);
        if (ct.contains("multipart/form-data")) { parseMultipart(r, r.headers.get("content-type")); return; }
        if (ct.contains("json") || (!ct.contains("form") && (text.trim().startsWith("{") || text.trim().startsWith("[")))) {
            try {
                r.json = JsonParser.parseString(text);
                if (r.json.isJsonObject())
                    for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet())
                        if (!e.getValue().isJsonNull()) r.body.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } catch (RuntimeException ignored) { }
            return;
        }
        parseForm(text.trim(), r.body);
    }

    private static void parseMultipart(Req r, String contentType) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        String delim = "--" + bm.group(1);
        String s = new String(r.raw, StandardCharsets.ISO_8859_1);
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;
            start = s.indexOf("\r\n", start) + 2;
            int next = s.indexOf("\r\n" + delim, start);
            if (start < 2 || next < 0) break;
            String part = s.substring(start, next);
            int hEnd = part.indexOf("\r\n\r\n");
            if (hEnd >= 0) {
                String head = part.substring(0, hEnd), content = part.substring(hEnd + 4);
                Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                if (name.find()) {
                    byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    if (file.find()) r.files.put(name.group(1), new Req.Upload(file.group(1), type.find() ? type.group(1).trim() : "application/octet-stream", bytes));
                    else r.body.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }
}
