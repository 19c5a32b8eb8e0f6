package kd.bos.mc;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Stand-in for the management-centre (MC) server, an outside server: a local HTTP server on a free
 * loopback port. POST /api/upgradeLogin.do issues an access token to the tenants the server was
 * started with; POST /kapi/v2/mc/webClient/uploadFile takes a multipart upload with an issued token
 * in the accessToken header and stores the file part as folder/destPath/filename. Answers are JSON
 * {"status": true|false, "message": ...}. Point the code at it with -Dmc.server.url=url().
 */
public final class MCServer implements AutoCloseable {

    private final HttpServer server;
    private final Path folder;
    private final Set<String> tenants;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();

    private MCServer(Path folder, String... tenants) throws IOException {
        this.folder = folder;
        this.tenants = Set.of(tenants);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/upgradeLogin.do", ex -> answer(ex, login(ex)));
        server.createContext("/kapi/v2/mc/webClient/uploadFile", ex -> answer(ex, upload(ex)));
        server.start();
    }

    // host setup: started by the test/example, storing uploads under folder and logging in the given tenant ids
    public static MCServer start(Path folder, String... tenants) throws IOException {
        return new MCServer(folder, tenants);
    }

    // host setup: the value for -Dmc.server.url
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // host setup: the text fields of each accepted upload, in arrival order
    public List<Map<String, String>> uploads() {
        return uploads;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private Map<String, Object> login(HttpExchange ex) throws IOException {
        Map<?, ?> body = SerializationUtils.fromJsonString(
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
        if (!tenants.contains(String.valueOf(body.get("tenantId")))) {
            return result(false, "unknown tenant " + body.get("tenantId"));
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        Map<String, Object> result = result(true, null);
        result.put("data", Map.of("access_token", token));
        return result;
    }

    private Map<String, Object> upload(HttpExchange ex) throws IOException {
        if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("accessToken")))) {
            return result(false, "invalid accessToken");
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps one char per byte, so file bytes pass through unchanged
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        String content = null;
        for (String part : body.split(boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4, part.length() - 2);
            String name = attribute(head, "name");
            if (attribute(head, "filename") != null) {
                fileName = new String(attribute(head, "filename").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                content = value;
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (fileName == null) {
            return result(false, "no file");
        }
        Path target = folder.resolve(fields.getOrDefault("destPath", "")).resolve(fileName);
        Files.createDirectories(target.getParent());
        Files.write(target, content.getBytes(StandardCharsets.ISO_8859_1));
        uploads.add(fields);
        return result(true, null);
    }

    private static String attribute(String head, String name) {
        for (String item : head.split(";|\r\n")) {
            String[] pair = item.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1].replace("\"", "");
            }
        }
        return null;
    }

    private static Map<String, Object> result(boolean status, String message) {
        Map<String, Object> result = new HashMap<>(Map.of("status", status));
        if (message != null) {
            result.put("message", message);
        }
        return result;
    }

    private static void answer(HttpExchange ex, Map<String, Object> result) throws IOException {
        byte[] bytes = SerializationUtils.toJsonString(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
