// Stand-in for the online version API that UpdateChecker asks for newer versions; it cannot be
// reached here, so this local server answers in its place.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.sytemex.update.UpdateChecker;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves the version list of one JSON file, as it is, on the path UpdateChecker requests (any
 * query) on 127.0.0.1; every other path answers 404. The client uses it with
 * -Dcustomtags.updateApi=&lt;baseUrl()&gt;.
 */
public final class VersionApiServer {
    /** The path UpdateChecker appends to its base address. */
    private static final String PATH = "/v2/project/" + UpdateChecker.PROJECT_SLUG + "/version";
    private final HttpServer server;

    private VersionApiServer(HttpServer server) {
        this.server = server;
    }

    /** Usage: {@code [--port N] versions.json}; prints the base address and serves until killed. */
    public static void main(String[] args) throws IOException {
        boolean portGiven = args.length == 3 && "--port".equals(args[0]);
        VersionApiServer api = start(portGiven ? Integer.parseInt(args[1]) : 0, Path.of(args[args.length - 1]));
        System.out.println(api.baseUrl());
    }

    /** @param port 0 picks a free port. */
    public static VersionApiServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, file));
        server.start();
        return new VersionApiServer(server);
    }

    /** The value for customtags.updateApi, e.g. "http://127.0.0.1:8765". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, Path file) throws IOException {
        try (exchange) {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // Read on every request, so a test can change the file between two checks.
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }
}
