// Stand-in for the app's own backend (which can't be had): the HTTP server. It routes /api/* to Api, and serves
// the relay (IM and RTM messages between clients), the call-channel presence and the object store itself.
// Plain JDK com.sun.net.httpserver + Gson; all state in memory (Store). Port 18080, or -Dport= / first argument.
package coolchat.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An answer other than the JSON envelope (HTML pages, stored files). */
    static final class Raw {
        final int status; final String type; final byte[] body;
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Raw html(String s) { return new Raw(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    /** An envelope with a non-zero result. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int result; final Object data;
        ApiError(int result, String message) { this(result, message, null); }
        ApiError(int result, String message, Object data) { super(message); this.result = result; this.data = data; }
    }

    private final HttpServer http;
    final ExecutorService pool;
    final Store store;
    final Api api;
    private final int port;

    // relay queues: uid + "/" + kind -> messages; presence: channel -> uids
    private final Map<String, ArrayDeque<JsonObject>> queues = new HashMap<>();
    private final Map<String, Integer> stops = new HashMap<>(); // uid + "/" + kind -> times its client signed out
    private final Map<String, Set<String>> presence = new HashMap<>();
    // object store: "<bucket>/<key>" -> bytes (+ content type)
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();

    private Server(int port) throws IOException {
        this.store = Store.load();
        this.api = new Api(this, store);
        // the seed's stored objects (a gift's animation file): "<key>" under the seed's bucket
        JsonElement seeded = store.seed.get("objects");
        if (seeded != null && seeded.isJsonObject())
            for (Map.Entry<String, JsonElement> e : seeded.getAsJsonObject().entrySet()) {
                objects.put(store.bucket() + "/" + e.getKey(), GSON.toJson(e.getValue()).getBytes(StandardCharsets.UTF_8));
                objectTypes.put(store.bucket() + "/" + e.getKey(), "application/json");
            }
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        this.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "coolchat-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); {@link #stop()} ends it. */
    public static Server start(int port) throws IOException { return new Server(port); }

    public int port() { return port; }

    public void stop() {
        synchronized (queues) { queues.notifyAll(); }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "18080"));
        Server s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("coolchat server stand-in listening on http://127.0.0.1:" + s.port() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    /** One request: method, path, query, parsed body, headers, and the base URL the client used. */
    static final class Req {
        String method, path, base, appkey, language;
        Map<String, String> query = new LinkedHashMap<>();
        byte[] raw = new byte[0];
        JsonObject body = new JsonObject();
        String contentType;

        String str(String k) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull()) return query.get(k);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        String str(String k, String def) { String v = str(k); return v == null ? def : v; }
        int num(String k, int def) {
            String v = str(k);
            if (v == null || v.isEmpty()) return def;
            try { return (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return def; }
        }
        boolean flag(String k) { String v = str(k); return v != null && (v.equals("true") || v.equals("1")); }
        /** First non-null of several names (callers name one thing differently). */
        String any(String... keys) { for (String k : keys) { String v = str(k); if (v != null) return v; } return null; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port);
            r.appkey = ex.getRequestHeaders().getFirst("appkey");
            r.language = ex.getRequestHeaders().getFirst("user-language");
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            parseQuery(ex.getRequestURI().getRawQuery(), r.query);
            r.raw = readAll(ex.getRequestBody());
            if (!r.path.startsWith("/oss/")) parseBody(r);
            Object out = route(r);
            if (out instanceof Raw) send(ex, (Raw) out);
            else sendJson(ex, envelope(0, "success", out));
        } catch (ApiError e) {
            sendJson(ex, envelope(e.result, e.getMessage(), e.data));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, envelope(1, "server error: " + e, null));
        } finally {
            ex.close();
        }
    }

    private static void parseBody(Req r) {
        if (r.raw.length == 0) return;
        String s = new String(r.raw, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return;
        if (s.startsWith("{")) {
            try { r.body = JsonParser.parseString(s).getAsJsonObject(); return; } catch (RuntimeException ignored) { }
        }
        if (s.startsWith("[")) { r.body.addProperty("list", s); return; }
        Map<String, String> form = new LinkedHashMap<>();
        try { parseQuery(s, form); } catch (IllegalArgumentException notAForm) { return; }
        for (Map.Entry<String, String> e : form.entrySet()) r.body.addProperty(e.getKey(), e.getValue());
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String part : q.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static JsonObject envelope(int result, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, new Raw(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)));
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(raw.status, head ? -1 : (raw.body.length == 0 ? -1 : raw.body.length));
        if (!head && raw.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(raw.body); }
    }

    private Object route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/api/")) return api.handle(p.substring(5), r);
        if (p.startsWith("/oss/")) return oss(r);
        if (p.startsWith("/admin/")) return api.admin(p.substring(7), r);
        switch (p) {
            case "/relay/whoami": return whoami(r);
            case "/relay/send": return relaySend(r);
            case "/relay/poll": return relayPoll(r);
            case "/relay/stop": return relayStop(r);
            case "/presence/join": return presenceJoin(r, true);
            case "/presence/leave": return presenceJoin(r, false);
            case "/presence/list": return presenceList(r);
            case "/": return Raw.html("<html><body><h1>CoolChat server stand-in</h1></body></html>");
            default: return api.page(p, r);
        }
    }

    // ---------------------------------------------------------------- relay

    private String uidOfToken(Req r) {
        String t = r.str("token");
        String uid = t == null ? null : store.uidByToken(t);
        if (uid == null) throw new ApiError(2, "unknown token");
        return uid;
    }

    private Object whoami(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uidOfToken(r));
        return o;
    }

    private Object relaySend(Req r) {
        String from = uidOfToken(r);
        String to = r.str("to"), kind = r.str("kind", "im"), body = r.str("body", "");
        if (to == null || to.isEmpty()) throw new ApiError(1, "no addressee");
        long time = System.currentTimeMillis();
        deliver(from, to, kind, body, time);
        JsonObject o = new JsonObject();
        o.addProperty("time", time);
        return o;
    }

    /** Puts a message in the addressee's queue of that kind (also used by the server itself). */
    void deliver(String from, String to, String kind, String body, long time) {
        JsonObject m = new JsonObject();
        m.addProperty("from", from);
        m.addProperty("kind", kind);
        m.addProperty("body", body);
        m.addProperty("time", time);
        synchronized (queues) {
            queues.computeIfAbsent(to + "/" + kind, k -> new ArrayDeque<>()).add(m);
            queues.notifyAll();
        }
    }

    private Object relayPoll(Req r) throws InterruptedException {
        String uid = uidOfToken(r);
        String kind = r.str("kind", "im");
        int timeout = Math.max(0, Math.min(25, r.num("timeout", 0)));
        long until = System.currentTimeMillis() + timeout * 1000L;
        JsonArray out = new JsonArray();
        synchronized (queues) {
            String key = uid + "/" + kind;
            ArrayDeque<JsonObject> q = queues.computeIfAbsent(key, k -> new ArrayDeque<>());
            int stopped = stops.getOrDefault(key, 0);
            while (q.isEmpty() && stopped == stops.getOrDefault(key, 0)) {
                long left = until - System.currentTimeMillis();
                if (left <= 0 || pool.isShutdown()) break;
                queues.wait(left);
            }
            // A poll whose client signed out meanwhile takes nothing: the messages wait for the next sign-in.
            if (stopped == stops.getOrDefault(key, 0)) while (!q.isEmpty()) out.add(q.poll());
        }
        return out;
    }

    /** The client of this token signed out of that kind: its poll still waiting ends without taking any message. */
    private Object relayStop(Req r) {
        String key = uidOfToken(r) + "/" + r.str("kind", "im");
        synchronized (queues) {
            stops.merge(key, 1, Integer::sum);
            queues.notifyAll();
        }
        return null;
    }

    // ---------------------------------------------------------------- presence

    private Object presenceJoin(Req r, boolean join) {
        String ch = r.str("channel"), uid = r.str("uid");
        if (ch == null || uid == null) throw new ApiError(1, "channel and uid needed");
        synchronized (presence) {
            Set<String> s = presence.computeIfAbsent(ch, k -> new LinkedHashSet<>());
            if (join) s.add(uid); else s.remove(uid);
            if (s.isEmpty()) presence.remove(ch);
        }
        return null;
    }

    private Object presenceList(Req r) {
        String ch = r.str("channel", "");
        List<String> l;
        synchronized (presence) { l = new ArrayList<>(presence.getOrDefault(ch, Set.of())); }
        return l;
    }

    // ---------------------------------------------------------------- object store

    private Object oss(Req r) {
        String key = URLDecoder.decode(r.path.substring(5), StandardCharsets.UTF_8);
        if (key.isEmpty() || !key.contains("/")) return new Raw(400, "text/plain", "bucket and key needed".getBytes(StandardCharsets.UTF_8));
        synchronized (objects) {
            switch (r.method) {
                case "PUT":
                case "POST":
                    objects.put(key, r.raw);
                    objectTypes.put(key, r.contentType != null ? r.contentType : "application/octet-stream");
                    return new Raw(200, "text/plain", new byte[0]);
                case "GET":
                case "HEAD": {
                    byte[] b = objects.get(key);
                    if (b == null) return new Raw(404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
                    return new Raw(200, objectTypes.get(key), b);
                }
                case "DELETE":
                    objects.remove(key);
                    objectTypes.remove(key);
                    return new Raw(204, "text/plain", new byte[0]);
                default:
                    return new Raw(405, "text/plain", new byte[0]);
            }
        }
    }
}
