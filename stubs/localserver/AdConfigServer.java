// Replacement for the ad service that serves the ad config (LoadConfigService's AD_CONFIG_URL): a plain stand-in serving the config files beside it.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Answers a GET of /NAME.json with the file NAME.json that sits beside this class, 404 when there
 * is no such file and 405 for any other method. Listens on the loopback address only.
 */
public class AdConfigServer {

    private final HttpServer server;

    private AdConfigServer(HttpServer server) {
        this.server = server;
    }

    public static AdConfigServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", new ConfigHandler());
            server.start();
            return new AdConfigServer(server);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the ad config server on " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static class ConfigHandler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            int status;
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
            } else {
                body = read(path);
                status = body != null ? 200 : 404;
            }
            System.out.println("AdConfigServer: " + exchange.getRequestMethod() + " " + path + " -> " + status);
            if (body != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(status, -1);
            }
            exchange.close();
        }

        /**
         * The file named by a one-segment .json path, or null when there is none.
         */
        private static byte[] read(String path) throws IOException {
            String name = path.substring(1);
            if (!name.endsWith(".json") || name.contains("/")) {
                return null;
            }
            try (InputStream in = AdConfigServer.class.getResourceAsStream(name)) {
                if (in == null) {
                    return null;
                }
                return in.readAllBytes();
            }
        }
    }
}
