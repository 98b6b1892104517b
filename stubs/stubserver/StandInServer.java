package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the licence server and the store listing page, which are not served here: one
 * small local HTTP server on 127.0.0.1, for a Robolectric run (same JVM) or standalone
 * ({@link #main}).
 *
 * <p>Licence server (base {@link #getLicenceBaseUrl()}; any path ending in the file name is
 * served, whatever the method). It refuses every licence while keeping the app itself valid:
 * <ul>
 * <li>appinstallation.php: {@code {}}</li>
 * <li>appvalidation.php: {@code {"isactive":1}} (the app is valid; this is not a licence)</li>
 * <li>codeverification.php: {@code {"activation_type":"none","lasts":0}} (no trial, no code)</li>
 * <li>coderegistration.php: {@code {"error":"code not recognised","lasts_months":0}}</li>
 * </ul>
 *
 * <p>Store listing: {@code GET /store/apps/details?id=guard.antivirus&hl=en} answers an HTML page
 * with the listed version (given at the start, 1.0 by default) where the app's selector
 * {@code div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)}
 * reads it; another package gives 404.
 *
 * <p>Every request is recorded as {@code "<path> <decoded fields in order>"} (query fields, then
 * form fields of the body, joined as {@code k=v&k=v}), e.g.
 * {@code "/anm9019/codeverification.php code=0000&mac=abc&labelid=9019"}.
 */
public final class StandInServer {

    private static final String LICENCE_PATH = "/anm9019/";
    private static final String STORE_PATH = "/store/apps/details";
    private static final String LISTED_PACKAGE = "guard.antivirus";

    private final HttpServer server;
    private final String listedVersion;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(HttpServer server, String listedVersion) {
        this.server = server;
        this.listedVersion = listedVersion;
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port the port, 0 for any free one
     * @param listedVersion the app version that the store listing shows
     * @throws UncheckedIOException when the port cannot be bound
     */
    public static StandInServer start(int port, String listedVersion) {
        HttpServer http;
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(local, port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        final StandInServer standIn = new StandInServer(http, listedVersion);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    standIn.serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
        return standIn;
    }

    /** The licence server's base URL, "http://127.0.0.1:<port>/anm9019/". */
    public String getLicenceBaseUrl() {
        return baseUrl() + LICENCE_PATH;
    }

    /** The store listing URL up to the package id; the app appends "<package>&hl=en". */
    public String getStoreUrl() {
        return baseUrl() + STORE_PATH + "?id=";
    }

    /** A copy of the requests recorded so far, oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
    }

    /**
     * Runs the server standalone until the process ends. Arguments: the port (default 8089) and
     * the listed app version (default 1.0).
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer standIn = start(port, args.length > 1 ? args[1] : "1.0");
        System.out.println("Licence base URL: " + standIn.getLicenceBaseUrl());
        System.out.println("Store URL:        " + standIn.getStoreUrl() + "<package>&hl=en");
        Thread.currentThread().join();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        List<String> pairs = new ArrayList<String>();
        decode(exchange.getRequestURI().getRawQuery(), fields, pairs);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = readBody(exchange.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(body, fields, pairs);
        }
        StringBuilder record = new StringBuilder(path).append(' ');
        for (int i = 0; i < pairs.size(); i++) {
            record.append(i == 0 ? "" : "&").append(pairs.get(i));
        }
        requests.add(record.toString());

        if (path.endsWith("appinstallation.php")) {
            send(exchange, 200, "application/json", "{}");
        } else if (path.endsWith("appvalidation.php")) {
            send(exchange, 200, "application/json", "{\"isactive\":1}");
        } else if (path.endsWith("codeverification.php")) {
            send(exchange, 200, "application/json", "{\"activation_type\":\"none\",\"lasts\":0}");
        } else if (path.endsWith("coderegistration.php")) {
            send(exchange, 200, "application/json",
                    "{\"error\":\"code not recognised\",\"lasts_months\":0}");
        } else if (path.equals(STORE_PATH)) {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "method not allowed");
            } else if (!LISTED_PACKAGE.equals(fields.get("id"))) {
                send(exchange, 404, "text/html", "<html><body>not found</body></html>");
            } else {
                send(exchange, 200, "text/html", listingPage(listedVersion));
            }
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * The listing page: the version in the fourth cell of its block, in a span, in a div, in the
     * cell's second span, where the app's selector reads it.
     */
    private static String listingPage(String version) {
        // The page holds only the markup that the app's selector walks, not a full store page, so
        // any other selector run against it finds nothing.
        return "<html><body><div><p></p><p></p><p></p><div class=\"hAyfc\"><span></span><span><div><span>"
                + escape(version) + "</span></div></span></div></div></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Adds the decoded fields of a form-encoded string to fields (first wins) and pairs. */
    private static void decode(String form, Map<String, String> fields, List<String> pairs)
            throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decodePart(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decodePart(pair.substring(eq + 1));
            if (!fields.containsKey(key)) {
                fields.put(key, value);
            }
            pairs.add(key + "=" + value);
        }
    }

    /** URL-decodes text; malformed escapes are kept as they are. */
    private static String decodePart(String text) throws IOException {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
