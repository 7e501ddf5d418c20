/*
 * The stand-in server for the app's back ends, for tests and demos only: one small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) serving the main REST API ("/"), the SL API ("/sl/")
 * and the small static pages ("/pages/") and images ("/images/"). Its state is in memory, per
 * instance, seeded from the JSON files of stubs/server/data (class path "server-data/"); "${url}" in
 * them stands for url().
 * Each API family is one class that adds its routes (method + path pattern) in its constructor.
 */
package com.albelix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Answers a request: a JSONObject or JSONArray (sent as 200 JSON) or a Reply. */
    interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    final ClubData clubs;

    private StubServer(int port) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::dispatch);
        clubs = new ClubData(seed("clubs"));
        new MainApi(this);
        new SlApi(this);
        new BlApi(this);
        new LegendApi(this);
        new MfApi(this);
        GsApi gs = new GsApi(this);
        new GsActivityApi(this, gs);
        new WebApi(this);
        new ShopApi(this);
        new ScanApi(this);
        new PcpayApi(this);
        new AccountsApi(this);
        new ClubsApi(this);
        route("GET", "/(pages/[A-Za-z0-9_-]+\\.html|images/[A-Za-z0-9_-]+\\.png)", req -> {
            byte[] page = bytes(req.path(1));
            return page == null ? Reply.json(404, new JSONObject().put("message", "No such page"))
                    : new Reply(200, req.path(1).endsWith(".png") ? "image/png" : "text/html; charset=utf-8", page);
        });
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad seed data", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    /** Adds a route; path is a regular expression for the whole (raw) path, groups are parameters. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (Exception e) {
            System.err.println("StubServer: " + exchange.getRequestURI() + ": " + e);
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(exchange.getRequestMethod())) continue;
            Object result = route.handler.handle(new Req(exchange, matcher));
            return result instanceof Reply ? (Reply) result : Reply.json(200, result);
        }
        return Reply.json(pathKnown ? 405 : 404, new JSONObject().put("message", "No route for " + path));
    }

    /** A seed file "<name>.json" with ${url} replaced by this server's address. */
    JSONObject seed(String name) throws IOException, JSONException {
        String text = resource(name + ".json");
        if (text == null) throw new IOException("No seed file " + name + ".json");
        return new JSONObject(text.replace("${url}", url()));
    }

    /** A data file from the class path (server-data/), else from stubs/server/data/; null if none. */
    static String resource(String name) throws IOException {
        byte[] data = bytes(name);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    static byte[] bytes(String name) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("server-data/" + name)) {
            if (in != null) return in.readAllBytes();
        }
        Path file = Path.of("stubs/server/data", name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            values.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return values;
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** One request: path groups, query parameters, headers and the body (JSON or form) as JSON. */
    static class Req {
        final HttpExchange exchange;
        final Matcher matcher;
        final Map<String, String> query;
        final JSONObject body;

        Req(HttpExchange exchange, Matcher matcher) throws IOException, JSONException {
            this.exchange = exchange;
            this.matcher = matcher;
            query = parseForm(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            body = text.startsWith("{") ? new JSONObject(text) : new JSONObject(parseForm(text));
        }

        String path(int group) {
            return decode(matcher.group(group));
        }

        String query(String name) {
            return query.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString());
        }
    }
}
