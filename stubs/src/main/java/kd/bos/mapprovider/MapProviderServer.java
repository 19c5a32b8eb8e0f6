/*
 * Serves geocoding replies on a free loopback port. Each path decodes the query, checks its key
 * parameter against the one key set given at start, and writes the chosen JSON map with HTTP
 * status 200. A key passes on all three paths, and a missing key parameter counts as the empty
 * string.
 */
package kd.bos.mapprovider;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Stand-in for the map providers' geocoding web services (an outside server, no platform type): a
 * local HTTP server on a free loopback port answering AMap /v3/geocode/geo (key), Baidu
 * /geocoding/v3/ (ak) and Google /maps/api/geocode/json (key) in each provider's shape, accepting
 * only the keys it was started with. Point the code at it with -Dkd.http.redirect=getBaseUrl().
 */
public final class MapProviderServer implements AutoCloseable {

    private final HttpServer server;

    private MapProviderServer(Set<String> keys) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Replies echo the decoded address as the result address and hold no coordinates, unlike
        // the real services, which return a location.
        answer("/v3/geocode/geo", "key", (query, ok) -> ok
                ? Map.of("status", "1", "info", "OK", "infocode", "10000",
                        "geocodes", List.of(Map.of("formatted_address", query.get("address"))))
                : Map.of("status", "0", "info", "INVALID_USER_KEY", "infocode", "10001"), keys);
        answer("/geocoding/v3/", "ak", (query, ok) -> ok
                ? Map.of("status", 0, "result", Map.of("address", query.get("address")))
                : Map.of("status", 200, "message", "APP not found, invalid ak"), keys);
        answer("/maps/api/geocode/json", "key", (query, ok) -> ok
                ? Map.of("status", "OK", "results", List.of(Map.of("formatted_address", query.get("address"))))
                : Map.of("status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.",
                        "results", List.of()), keys);
        server.start();
    }

    /** Starts the server; it accepts these keys (AMap key, Baidu ak, Google key). */
    public static MapProviderServer start(String... keys) {
        try {
            return new MapProviderServer(Set.of(keys));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** http://127.0.0.1:&lt;port&gt; */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(String path, String keyParam, BiFunction<Map<String, String>, Boolean, Map<String, Object>> body,
            Set<String> keys) {
        server.createContext(path, exchange -> {
            Map<String, String> query = query(exchange);
            byte[] json = SerializationUtils.toJsonString(body.apply(query, keys.contains(query.getOrDefault(keyParam, ""))))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        });
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        query.putIfAbsent("address", "");
        return query;
    }
}
