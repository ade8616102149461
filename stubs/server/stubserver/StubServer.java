// Stand-in backend for local runs and tests: an HTTP server on localhost that answers the app's v1/v2 API
// and media calls from the seed data in stubs/server/data.json (see Store, Api, Media). Not production code.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request as seen by a route handler. */
    static final class Req {
        final HttpExchange ex;
        final Matcher path;
        private byte[] body;

        Req(HttpExchange ex, Matcher path) { this.ex = ex; this.path = path; }

        String param(int group) { return path.group(group); }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        String body() throws IOException {
            if (body == null) body = ex.getRequestBody().readAllBytes();
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Parses an application/x-www-form-urlencoded body. */
        Map<String, String> form() throws IOException { return decode(body()); }

        Map<String, String> query() { return decode(ex.getRequestURI().getRawQuery()); }

        private static Map<String, String> decode(String s) {
            Map<String, String> m = new HashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                m.putIfAbsent(k, v);
            }
            return m;
        }
    }

    /** A response: status, content type and body bytes (null body = no body). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement json) { return json(200, json); }

        static Reply empty() { return new Reply(200, null, null); }
    }

    /** Thrown by handlers to answer with an error status and JSON body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Fail(int status, JsonElement body) { super(null, null, false, false); reply = Reply.json(status, body); }
    }

    interface Handler { Reply handle(Req r) throws Exception; }

    private record Route(String method, Pattern pattern, Handler handler) { }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Store store;

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
        new Api(this).register();
        new Media(this).register();
    }

    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Path data = Path.of(System.getProperty("stubserver.data", "stubs/server/data.json"));
        StubServer s = new StubServer(port, Store.load(data));
        s.http.start();
        return s;
    }

    /** Stops this server and starts a new one on the same port with the same state (tokens included). */
    public StubServer restart() throws IOException {
        int port = getPort();
        stop();
        StubServer s = new StubServer(port, store);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Last heartbeat body received for a center, or null (for tests). */
    public JsonObject lastHeartbeat(String centerId) { return store.heartbeats.get(centerId); }

    void route(String method, String regex, Handler h) { routes.add(new Route(method, Pattern.compile(regex), h)); }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = find(ex);
        } catch (Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, errorFor(ex.getRequestURI().getPath(), "server_error", "The stub server failed: " + e));
        }
        try (ex) {
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.body == null) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.sendResponseHeaders(reply.status, reply.body.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
            }
        }
    }

    private Reply find(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (r.method.equals(ex.getRequestMethod())) return r.handler.handle(new Req(ex, m));
        }
        return pathKnown
                ? Reply.json(405, errorFor(path, "method_not_allowed", "Method not allowed."))
                : Reply.json(404, errorFor(path, "not_found", "No such endpoint."));
    }

    /** Error body in the shape each client family parses: v2 {message}, media {error}, v1 {error, error_message}. */
    static JsonObject errorFor(String path, String code, String message) {
        JsonObject o = new JsonObject();
        if (path.startsWith("/v2/")) {
            o.addProperty("message", message);
        } else if (path.startsWith("/media/")) {
            o.addProperty("error", message);
        } else {
            o.addProperty("error", code);
            o.addProperty("error_message", message);
        }
        return o;
    }

    static Fail fail(Req r, int status, String code, String message) {
        return new Fail(status, errorFor(r.ex.getRequestURI().getPath(), code, message));
    }

    /** The user behind the Authorization header (token alone or "Bearer token"), else a 401. */
    JsonObject authUser(Req r) {
        String h = r.header("Authorization");
        if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7)) h = h.substring(7);
        JsonObject u = h == null ? null : store.userForToken(h.trim());
        if (u == null) throw fail(r, 401, "unauthorized", "A valid access token is required.");
        return u;
    }

    /** The center if it is one of the user's, else a 404. */
    JsonObject userCenter(Req r, JsonObject user, String centerId) {
        if (!store.hasCenter(user, centerId)) throw fail(r, 404, "not_found", "Center not found.");
        return store.center(centerId);
    }

    /** The center if it exists at all, else a 404 (for the public endpoints). */
    JsonObject anyCenter(Req r, String centerId) {
        JsonObject c = store.center(centerId);
        if (c == null) throw fail(r, 404, "not_found", "Center not found.");
        return c;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8484);
        System.out.println("listening on " + s.baseUrl());
    }
}
