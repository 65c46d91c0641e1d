package devcloud.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's server: answers the account sign-in and the request tags of
 * HttpMatchTable from an in-memory Store, seeded from seed.json. Each group of tags registers
 * its routes (method + path pattern -> handler) in the constructor.
 */
public class ReplacementServer {

    /** Path that Constants.getApiUrl() puts before every HttpMatchTable path. */
    static final String API = "/mobile";

    /**
     * The intranet gateway (environment 4) puts this before API (/api/devcloud/mobile/...) and
     * GATEWAY + "/docman" before the file service (/api/devcloud/docman/DocManService/...).
     */
    static final String GATEWAY = "/api/devcloud";

    interface Handler {
        JsonElement handle(Call call);
    }

    /** A refused request: HTTP status, and the reason shown by the app. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    /** One request: its parameters (query, then path ids), JSON body, and the signed-in user. */
    static class Call {
        final Map<String, String> params = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonObject user;
        HttpExchange exchange;
        /** Status of a successful answer, and whether the answer goes out without the success wrapper. */
        int status = 200;
        boolean raw;
        /** The body as sent, when it is not JSON (a multipart upload). */
        byte[] bytes;
        /** A file answered as it is, in place of JSON. */
        byte[] file;

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.open = open;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            while (m.find()) {
                names.add(m.group(1));
            }
            this.pattern = Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)"));
        }
    }

    private static final Gson GSON = new Gson();

    final Store store;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    private ReplacementServer(int port, String seedJson) throws IOException {
        store = new Store(seedJson);
        HomeRoutes.register(this);
        ProjectRoutes.register(this);
        PipelineRoutes.register(this);
        WorkItemRoutes.register(this);
        FileRoutes.register(this);
        PushRoutes.register(this);
        MessageRoutes.register(this);
        MeRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static ReplacementServer start(int port) throws IOException {
        return start(port, Store.defaultSeed());
    }

    public static ReplacementServer start(int port, String seedJson) throws IOException {
        return new ReplacementServer(port, seedJson);
    }

    /** Arguments: [port (default 8800)] [seed file (default: seed.json on the class path)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        String seed = args.length > 1
                ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)
                : Store.defaultSeed();
        System.out.println("Replacement server listening at " + start(port, seed).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route that needs a valid token. Path ids are written {name}. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** Adds a route that needs no token (the sign-in). */
    void openRoute(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.exchange = exchange;
        JsonElement answer;
        try {
            answer = dispatch(exchange, call);
            if (!call.raw) {
                JsonObject wrapped = new JsonObject();
                wrapped.addProperty("status", "success");
                wrapped.add("result", answer);
                answer = wrapped;
            }
        } catch (ApiError e) {
            call.status = e.status;
            answer = error(e);
        } catch (RuntimeException e) {
            call.status = 500;
            answer = error(new ApiError(500, String.valueOf(e)));
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        if (call.file != null && call.status / 100 == 2) {
            bytes = call.file;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        exchange.sendResponseHeaders(call.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement dispatch(HttpExchange exchange, Call call) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean gateway = path.startsWith(GATEWAY + "/");
        if (gateway) {
            path = path.substring(path.startsWith(GATEWAY + "/docman/") ? (GATEWAY + "/docman").length() : GATEWAY.length());
        }
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches() || !route.method.equals(exchange.getRequestMethod())) {
                continue;
            }
            readQuery(exchange.getRequestURI().getRawQuery(), call.params);
            for (int i = 0; i < route.names.size(); i++) {
                call.params.put(route.names.get(i), decode(m.group(i + 1)));
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                call.bytes = exchange.getRequestBody().readAllBytes();
            } else {
                call.body = readBody(exchange.getRequestBody());
            }
            if (gateway) {
                // Through the gateway the app sends no token: the header user names the intranet
                // account, which must have signed in through the intranet sign-in. The signature
                // (X-HW-SIGN) is made with the install's own key, which this server does not hold.
                call.user = store.intranetSession(exchange.getRequestHeaders().getFirst("user"));
            } else if (!route.open) {
                call.user = store.session(exchange.getRequestHeaders().getFirst("X-Auth-Token"));
            }
            if (!route.open && call.user == null) {
                throw new ApiError(401, "token missing or expired");
            }
            return route.handler.handle(call);
        }
        throw new ApiError(404, "no route for " + exchange.getRequestMethod() + " " + path);
    }

    private static JsonObject error(ApiError e) {
        JsonObject error = new JsonObject();
        error.addProperty("code", "DEV-" + e.status);
        error.addProperty("reason", e.getMessage());
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.add("error", error);
        return answer;
    }

    private static void readQuery(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // reported below
        }
        throw new ApiError(400, "request body is not a JSON object");
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
