// Replacement for the categorization server: answers store category keys from its own catalogue file.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST /categories with the form field packages (comma-joined package names) answers
 * [{"package": ..., "category_id": ...}], the store key from categories.txt or "unknown".
 * Every package asked for is recorded in order.
 */
public class CategorizationServer {

    private static final int MAX_BODY = 256 * 1024;
    private static final int MAX_PACKAGES = 2000;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, String> catalogue;
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

    private CategorizationServer(int port) throws IOException {
        catalogue = loadCatalogue();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(2);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static CategorizationServer start(int port) {
        try {
            return new CategorizationServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the categorization server on " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The package names asked for so far, in the order they came.
     */
    public List<String> getAskedPackages() {
        synchronized (asked) {
            return new ArrayList<>(asked);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        if (!"POST".equals(exchange.getRequestMethod()) || !"/categories".equals(path)) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String packages = formField(readBody(exchange.getRequestBody()), "packages");
        if (packages == null) {
            send(exchange, 400, "{\"error\":\"packages missing\"}");
            return;
        }
        JsonArray result = new JsonArray();
        String[] names = packages.split(",");
        for (int i = 0; i < names.length && i < MAX_PACKAGES; i++) {
            String name = names[i].trim();
            if (name.isEmpty()) {
                continue;
            }
            asked.add(name);
            String key = catalogue.get(name);
            JsonObject entry = new JsonObject();
            entry.addProperty("package", name);
            entry.addProperty("category_id", key != null ? key : "unknown");
            result.add(entry);
        }
        send(exchange, 200, result.toString());
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readNBytes(MAX_BODY), StandardCharsets.UTF_8);
    }

    private static String formField(String body, String field) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && field.equals(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8))) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * categories.txt beside this class: one "package=store_key" a line, # starts a comment.
     */
    private static Map<String, String> loadCatalogue() throws IOException {
        Map<String, String> result = new HashMap<>();
        InputStream in = CategorizationServer.class.getResourceAsStream("categories.txt");
        if (in == null) {
            throw new IOException("categories.txt not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq <= 0) {
                    continue;
                }
                result.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return result;
    }
}
