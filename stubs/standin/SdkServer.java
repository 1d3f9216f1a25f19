// Stand-in for the SDK's servers: one small HTTP server on 127.0.0.1. Each area adds its
// endpoints in its own file with a static register(SdkServer) method (route() or context()),
// called from start().
// Every request is kept, with the answer given, so tests can read back what was received.
// Run: java standin.SdkServer <port>; the SDK finds it through -Dsdk.server.url=http://127.0.0.1:<port>/
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SdkServer {

    /** One request as received, with the answer it got. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;
        public final int status;
        public final String answer;

        Received(String method, String path, Map<String, List<String>> headers, String body, int status, String answer) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.status = status;
            this.answer = answer;
        }
    }

    /** An answer: HTTP status and JSON body (null for none). */
    public static final class Answer {
        final int status;
        final String json;

        public Answer(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    /** An endpoint; path holds the groups of its pattern. */
    public interface Handler {
        Answer handle(Matcher path, String body);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();

    private SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) with every area's endpoints. */
    public static SdkServer start(int port) throws IOException {
        SdkServer server = new SdkServer(port);
        Installations.register(server);
        AdsHandlers.register(server);
        Events.register(server);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SDK stand-in server at " + server.url());
    }

    /** Adds an endpoint: method and a regular expression for the whole path. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** Adds a plain handler for every path under pathPrefix (its requests are not kept here). */
    public void context(String pathPrefix, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(pathPrefix, handler);
    }

    /** Base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Waits up to timeoutMillis for the n-th (from 1) request with this method and path start. */
    public Received await(String method, String pathPrefix, int n, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            int seen = 0;
            for (Received r : received) {
                if (r.method.equals(method) && r.path.startsWith(pathPrefix) && ++seen == n) {
                    return r;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Answer answer = new Answer(404, null);
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                answer = route.handler.handle(matcher, body);
                break;
            }
        }
        received.add(new Received(method, path, exchange.getRequestHeaders(), body, answer.status, answer.json));
        byte[] bytes = answer.json == null ? new byte[0] : answer.json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
