/*
 * STAND-IN, not the real servers: a small HTTP server (JDK com.sun.net.httpserver only) that
 * answers for the hosts the app names, so the app can run here. The app reaches it through the
 * JVM's http.proxyHost/http.proxyPort, which start() points at it; each request is routed by its
 * Host header to the site stand-in for that host.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One stand-in site; path is the request's path without the leading slash. */
    public interface Site {
        void handle(HttpExchange exchange, String path, byte[] body) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Site> sites = new HashMap<String, Site>();

    public final MarketStub market = new MarketStub();
    public final ImageStub image = new ImageStub();
    public final ShareStub share = new ShareStub();
    public final UserStub user = new UserStub();

    private StubServer(int port) throws IOException {
        sites.put("www.appchina.com", market);
        sites.put(MarketStub.APK_HOST, market);
        sites.put("img.example", new Site() {
            public void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
                (path.startsWith("sharesdk/") ? share : image).handle(exchange, path, body);
            }
        });
        sites.put("sdk.example", new Site() {
            public void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
                (path.startsWith("sharesdk/") ? share : user).handle(exchange, path, body);
            }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                String host = exchange.getRequestURI().getHost();
                if (host == null) {
                    host = exchange.getRequestHeaders().getFirst("Host");
                }
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                Site site = sites.get(host);
                byte[] body = readAll(exchange.getRequestBody());
                if (site == null) {
                    send(exchange, 404, "text/plain", "no such host".getBytes(StandardCharsets.UTF_8));
                } else {
                    site.handle(exchange, exchange.getRequestURI().getPath().replaceFirst("^/", ""), body);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and points the JVM's HTTP proxy at it. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Decodes an application/x-www-form-urlencoded body (or query string). */
    public static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The request's query string decoded as a form, empty when there is none. */
    public static Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        return form(raw == null ? new byte[0] : raw.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    public static void sendText(HttpExchange exchange, String contentType, String text) throws IOException {
        send(exchange, 200, contentType, text.getBytes(StandardCharsets.UTF_8));
    }
}
