/*
 * Stand-in for the platform's servers (launching, login, logs, payment list, push send, re-auth
 * checks, analytics collector, promotion servers, images). A game's servers are not rebuilt: this is
 * one small HTTP server on loopback (JDK com.sun.net.httpserver) that keeps members, tickets, tokens,
 * IdP mappings and transfer keys in memory and answers from the request and that state. Its fixed
 * data (launching info, products, promotions) is platform-data.json beside this file; its image is
 * placeholder.png. Each area registers its endpoints from its own *Api class.
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class PlatformServer {

    /** The port the shipped settings files name (http://127.0.0.1:18080/). */
    public static final int DEFAULT_PORT = 18080;

    /** One request as it reached the server. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    /** An endpoint: answers one request. */
    public interface Endpoint {
        void handle(Request request, HttpExchange exchange) throws Exception;
    }

    private static PlatformServer sShared;

    private final HttpServer mServer;
    private final JSONObject mData;
    private final List<Request> mRequests = new ArrayList<>();

    private PlatformServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        try (InputStream in = PlatformServer.class.getResourceAsStream("platform-data.json")) {
            mData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("platform-data.json", e);
        }
        LaunchingApi.register(this);
        LoginApi.register(this);
        PaymentApi.register(this);
        AnalyticsApi.register(this);
        mServer.start();
    }

    /** Starts the server on the given port (0: any free port). */
    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    /** The one server on DEFAULT_PORT for this process, started on first use. */
    public static synchronized PlatformServer shared() throws IOException {
        if (sShared == null) {
            sShared = start(DEFAULT_PORT);
        }
        return sShared;
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("platform stand-in listening on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        synchronized (PlatformServer.class) {
            if (sShared == this) {
                sShared = null;
            }
        }
    }

    /** The fixed data of platform-data.json. */
    public JSONObject data() {
        return mData;
    }

    /** The requests received so far whose path starts with the prefix, oldest first. */
    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        synchronized (mRequests) {
            for (Request r : mRequests) {
                if (r.path.startsWith(pathPrefix)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** Registers an endpoint for a path (a context: the path and everything under it). */
    public void route(String path, Endpoint endpoint) {
        mServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Request request = read(exchange);
                    synchronized (mRequests) {
                        mRequests.add(request);
                    }
                    endpoint.handle(request, exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    private static Request read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        String body = out.toString(StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String type = headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            query.putAll(parseQuery(body));
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, headers, body);
    }

    /** Decodes a k=v&k=v string, in order. */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The placeholder image every image URL of the data points at. */
    public static byte[] placeholderImage() throws IOException {
        try (InputStream in = PlatformServer.class.getResourceAsStream("placeholder.png")) {
            return in.readAllBytes();
        }
    }
}
