// Stand-in for the app's HTTP backend: a small local server (JDK HttpServer + Gson) answering from in-memory state.
package localbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes are added with {@link #get}/{@link #post}: a path relative to the host root, where "{name}"
 * matches one segment, and a handler turning a {@link Req} into an {@link Answer}. App-level failures
 * are envelopes with HTTP 200 (the app reads "code" from the body); only an unknown route (404) and a
 * crash (500) use another HTTP status.
 * Run: java -cp <classes>:gson-2.8.5.jar localbackend.Backend 8080 stubs/backend/seed.json
 */
public class Backend {

    public static final String OK = "001", BAD_REQUEST = "400", UNAUTHORIZED = "401", NOT_FOUND = "404",
            SERVER_ERROR = "500";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public interface Handler {
        Answer handle(Req req) throws Exception;
    }

    /** Thrown by handlers (and {@link Req} helpers) to answer with an error envelope. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: method, path, decoded query and path parameters, body, Host header, the state. */
    public static class Req {
        public String method, path, body, host;
        /** The body's bytes as sent (object uploads). */
        public byte[] raw;
        public Map<String, String> query, pathParams;
        public State state;

        /** Query parameter, trimmed; null when absent or blank. */
        public String q(String name) {
            String v = query.get(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        /** Query parameter that must be there (else envelope "400"). */
        public String need(String name) {
            String v = q(name);
            if (v == null) {
                throw new Fail(BAD_REQUEST, "Parâmetro obrigatório ausente: " + name);
            }
            return v;
        }

        /** Path parameter ("{name}" in the route). */
        public String p(String name) {
            return pathParams.get(name);
        }

        public long asLong(String name, String value) {
            try {
                return Long.parseLong(value.trim());
            } catch (RuntimeException e) {
                throw new Fail(BAD_REQUEST, "Parâmetro inválido: " + name + "=" + value);
            }
        }

        /** The worker with this id (parameter `name`), else envelope "400"/"404". */
        public State.Worker worker(String name, String id) {
            if (id == null) {
                throw new Fail(BAD_REQUEST, "Parâmetro obrigatório ausente: " + name);
            }
            State.Worker w = state.workerById(asLong(name, id));
            if (w == null) {
                throw new Fail(NOT_FOUND, "Entregador não encontrado: " + id);
            }
            return w;
        }
    }

    /** HTTP status, content type, body, and the envelope code for the log line. */
    public static class Answer {
        final int status;
        final String contentType, code;
        final byte[] body;
        /** Extra response headers (an object upload's ETag). */
        final Map<String, String> headers = new HashMap<>();

        Answer(int status, String contentType, String body, String code) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8), code);
        }

        Answer(int status, String contentType, byte[] body, String code) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.code = code;
        }

        /** A JSON object sent as it is (it should carry "code"). */
        public static Answer json(JsonObject json) {
            JsonElement code = json.get("code");
            return new Answer(200, "application/json; charset=utf-8", GSON.toJson(json),
                    code == null || code.isJsonNull() ? "-" : code.getAsString());
        }

        /** {"code":"001","message":message,"data":data}; a null message or data is left out. */
        public static Answer ok(String message, Object data) {
            return json(envelope(OK, message, data));
        }

        public static Answer error(String code, String message) {
            return json(envelope(code, message, null));
        }

        public static Answer html(String html) {
            return new Answer(200, "text/html; charset=utf-8", html, "html");
        }

        public static JsonObject envelope(String code, String message, Object data) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            if (message != null) {
                o.addProperty("message", message);
            }
            if (data != null) {
                o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            }
            return o;
        }
    }

    private static class Route {
        String method;
        String[] segments;
        Handler handler;
    }

    private final State state;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public Backend(State state) {
        this.state = state;
        WorkerRoutes.register(this);
        BackgroundRoutes.register(this);
        PuxxaRoutes.register(this);
        ShiftRoutes.register(this);
        ToolsRoutes.register(this);
        JobRoutes.register(this);
        OngoingRoutes.register(this);
        RegisterRoutes.register(this);
        HelpDeskRoutes.register(this);
        SupportRoutes.register(this);
    }

    public State getState() {
        return state;
    }

    public void get(String pattern, Handler handler) {
        route("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        route("POST", pattern, handler);
    }

    public void put(String pattern, Handler handler) {
        route("PUT", pattern, handler);
    }

    public void delete(String pattern, Handler handler) {
        route("DELETE", pattern, handler);
    }

    private void route(String method, String pattern, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.segments = split(pattern);
        r.handler = handler;
        routes.add(r);
    }

    /** Starts on 127.0.0.1:port (0 = a free port, see {@link #getPort()}). */
    public static Backend start(int port, File seedJson) throws IOException {
        Backend backend = new Backend(State.load(seedJson));
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::exchange);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath(), rawQuery = ex.getRequestURI().getRawQuery();
        Answer answer;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            answer = dispatch(method, rawPath, rawQuery, raw, ex.getRequestHeaders().getFirst("Host"));
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, "application/json; charset=utf-8",
                    GSON.toJson(Answer.envelope(SERVER_ERROR, "Erro interno: " + e, null)), SERVER_ERROR);
        }
        String shownQuery = rawQuery == null ? "" : "?" + rawQuery.replaceAll("(?i)(password=)[^&]*", "$1***");
        log(method + " " + rawPath + shownQuery + " -> " + answer.status + " " + answer.code);
        ex.getResponseHeaders().set("Content-Type", answer.contentType);
        answer.headers.forEach((name, value) -> ex.getResponseHeaders().set(name, value));
        ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /** Runs the matching route; one request at a time, so handlers need no locking. */
    public Answer dispatch(String method, String rawPath, String rawQuery, String body, String host) throws Exception {
        return dispatch(method, rawPath, rawQuery, body.getBytes(StandardCharsets.UTF_8), host);
    }

    public synchronized Answer dispatch(String method, String rawPath, String rawQuery, byte[] raw, String host)
            throws Exception {
        String body = new String(raw, StandardCharsets.UTF_8);
        String[] path = split(decode(rawPath.replace("+", "%2B")));
        for (Route route : routes) {
            Map<String, String> params = match(route, method, path);
            if (params != null) {
                Req req = new Req();
                req.method = method;
                req.path = String.join("/", path);
                req.query = parseQuery(rawQuery);
                req.pathParams = params;
                req.body = body;
                req.raw = raw;
                req.host = host;
                req.state = state;
                try {
                    return route.handler.handle(req);
                } catch (Fail f) {
                    return Answer.error(f.code, f.getMessage());
                }
            }
        }
        return new Answer(404, "application/json; charset=utf-8", GSON.toJson(
                Answer.envelope(NOT_FOUND, "Rota desconhecida: " + method + " " + rawPath, null)), NOT_FOUND);
    }

    /** Path parameters when the route matches, else null. */
    private static Map<String, String> match(Route route, String method, String[] path) {
        if (!route.method.equals(method) || path.length != route.segments.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < path.length; i++) {
            String seg = route.segments[i];
            if (seg.startsWith("{") && seg.endsWith("}")) {
                params.put(seg.substring(1, seg.length() - 1), path[i]);
            } else if (!seg.equals(path[i])) {
                return null;
            }
        }
        return params;
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                parts.add(s);
            }
        }
        return parts.toArray(new String[0]);
    }

    /** Form decoding ("+" is a space); the first value of a repeated name wins. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                query.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    /** Malformed escapes are kept as they are. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** args: [port (default 8080)] [seed file (default stubs/backend/seed.json)]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = start(port, new File(args.length > 1 ? args[1] : "stubs/backend/seed.json"));
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        BackgroundRoutes.receiveTracks(backend);
        log("backend listening on " + backend.getPort());
    }
}
