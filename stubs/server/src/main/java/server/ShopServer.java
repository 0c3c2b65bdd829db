// Stand-in for the app's server, which can't be had here: answers the app's hosts as an HTTP proxy, from memory and one seed file.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import crypto.Base64Util;
import crypto.SignUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app reaches this server through -Dhttp.proxyHost/-Dhttp.proxyPort, so each request carries
 * the app's own absolute URL; hosts are told apart by it. Nothing is forwarded anywhere.
 */
public class ShopServer {

    static final String API_HOST = "api.shop-platform.example";
    static final String API_PREFIX = "/v1/api/shop";
    // The salt ApiRequests.encodeParams writes between params and timestamp (a placeholder in this source).
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    /** A refused call: answered as {code, msg}. */
    static class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Endpoint {
        Object handle(Req req);
    }

    /** The decoded params of one API call. */
    static class Req {
        final JsonObject p;
        final String clientIp;

        Req(JsonObject p, String clientIp) {
            this.p = p;
            this.clientIp = clientIp;
        }

        boolean has(String key) {
            return p.has(key) && !p.get(key).isJsonNull() && !str(key, "").isEmpty();
        }

        String str(String key, String def) {
            JsonElement e = p.get(key);
            if (e == null || e.isJsonNull()) {
                return def;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String str(String key) {
            String v = str(key, null);
            if (v == null || v.isEmpty()) {
                throw new ApiError("400", "missing " + key);
            }
            return v;
        }

        long lng(String key) {
            try {
                return (long) Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                throw new ApiError("400", "bad " + key);
            }
        }

        long lng(String key, long def) {
            return has(key) ? lng(key) : def;
        }

        double dbl(String key, double def) {
            try {
                return has(key) ? Double.parseDouble(str(key)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JsonArray arr(String key) {
            JsonElement e = p.get(key);
            if (e == null || e.isJsonNull()) {
                return new JsonArray();
            }
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
            // a list that was turned into a JSON string on the way
            JsonElement parsed = JsonParser.parseString(e.getAsString());
            return parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        }

        int page() {
            return (int) Math.max(1, lng("currentPage", 1));
        }

        int pageSize(int def) {
            return (int) Math.max(1, lng("showCount", def));
        }
    }

    final Gson gson = new Gson();
    final Store store;
    final Map<String, Endpoint> api = new HashMap<>();
    final Hosts hosts;
    private HttpServer http;
    private ExecutorService executor;

    public ShopServer() {
        store = new Store(this);
        AccountApi.register(this);
        SocialApi.register(this);
        PartyApi.register(this);
        ShopApi.register(this);
        MoneyApi.register(this);
        hosts = new Hosts(this);
    }

    void on(String path, Endpoint endpoint) {
        api.put(path, endpoint);
    }

    /** Starts a server on the loopback interface; port 0 takes a free port. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.executor = Executors.newFixedThreadPool(4);
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ShopServer server = start(port);
        System.out.println("shop server listening on 127.0.0.1:" + server.getPort()
                + " (start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + ")");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String header = ex.getRequestHeaders().getFirst("Host");
                host = header == null ? "" : header.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (host.equals(API_HOST) && !path.startsWith("/static/")) {
                String json = callApi(path, body, ex.getRemoteAddress().getAddress().getHostAddress());
                send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8), null);
            } else if (!hosts.handle(ex, host, path, body)) {
                send(ex, 502, "text/plain", ("no such host here: " + host).getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** Decodes the envelope ApiRequests.encodeParams made, checks its sign and runs the endpoint. */
    String callApi(String path, byte[] body, String clientIp) {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            if (!path.startsWith(API_PREFIX) || !api.containsKey(path.substring(API_PREFIX.length()))) {
                throw new ApiError("404", "no such api: " + path);
            }
            JsonObject envelope;
            try {
                String text = URLDecoder.decode(new String(body, StandardCharsets.UTF_8).trim(), "UTF-8");
                envelope = JsonParser.parseString(
                        new String(Base64Util.decode(text), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                throw new ApiError("401", "bad request");
            }
            String params = envelope.has("params") ? envelope.get("params").getAsString() : "";
            String timestamp = envelope.has("timestamp") ? envelope.get("timestamp").getAsString() : "";
            String sign = envelope.has("sign") ? envelope.get("sign").getAsString() : "";
            if (!new SignUtil().sign(params + SIGN_SALT + timestamp).equals(sign)) {
                throw new ApiError("401", "sign error");
            }
            JsonElement p = JsonParser.parseString(params);
            Req req = new Req(p.isJsonObject() ? p.getAsJsonObject() : new JsonObject(), clientIp);
            Object info;
            synchronized (store) {
                info = api.get(path.substring(API_PREFIX.length())).handle(req);
            }
            answer.put("code", "200");
            answer.put("msg", "success");
            if (info != null) {
                answer.put("info", info);
            }
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
        }
        return gson.toJson(answer);
    }

    static void send(HttpExchange ex, int status, String type, byte[] data, Map<String, String> headers)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    // ---- small helpers shared by the endpoint classes ----

    static ApiError fail(String msg) {
        return new ApiError("400", msg);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> all, Req req, int defSize) {
        int size = req.pageSize(defSize);
        int from = (req.page() - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static JsonObject readSeed() {
        InputStream in = ShopServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IllegalStateException("server/seed.json is not on the class path");
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
