// STAND-IN for the maker's backend (activation, login, config, logs, live sessions), a licence
// server that can't be had here. A loopback HTTP server on the address res/values/settings.xml
// names; it answers every action with a refusal in the form the app parses (Base64 of a text
// that ends in '|'), never with one of the app's success markers. The start command and the tests
// start it.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class BackendStandIn {

    public static final int PORT = 18480;

    /**
     * The decoded query of every request received, in order. Robolectric loads this class once per
     * sandbox, so the list and the server are kept where every sandbox of the JVM finds them.
     */
    public static final List<String> requests = shared();

    @SuppressWarnings("unchecked")
    private static List<String> shared() {
        synchronized (System.getProperties()) {
            return (List<String>) System.getProperties().computeIfAbsent("backend.requests", key -> Collections.synchronizedList(new ArrayList<String>()));
        }
    }

    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            if (System.getProperties().get("backend.server") == null) {
                System.getProperties().put("backend.server", serve());
            }
        }
    }

    private static HttpServer serve() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String request = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI().getPath() + "?" + request);
            String reply = "Error: Invalid request. This server refuses every request.|";
            // The content set actions mark a refusal as the app's parsers of them look for it.
            if (request.contains("|Action=ValidateSrNoAndGetContentSetDetails") || request.contains("|Action=GetConfigFileForContentSet")) {
                reply = "$:!Server Error$:!: Invalid request. This server refuses every request.|";
            }
            byte[] body = Base64.getEncoder().encode(reply.getBytes(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
