package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's update service: an HTTP server on 127.0.0.1 that answers
 * GET /updates?version=... with the offered version (a properties text: version, required,
 * covered, reminders, notes, file) and serves the update's file at /files/update-VERSION.bin.
 * There is no installer; the file only holds a line naming the version. Run with
 * "port version [required] [uncovered] [failing]" (default 8490 1.1.0); "failing" makes the file
 * download answer 500.
 */
public final class UpdateServiceStandIn {

    private final String version;
    private final boolean required;
    private final boolean covered;
    private final boolean failing;

    private UpdateServiceStandIn(String version, boolean required, boolean covered, boolean failing) {
        this.version = version;
        this.required = required;
        this.covered = covered;
        this.failing = failing;
    }

    /** Starts the service on 127.0.0.1 at the port (0 picks a free one) offering the version. */
    public static HttpServer start(int port, String version, boolean required, boolean covered, boolean failing)
            throws IOException {
        UpdateServiceStandIn service = new UpdateServiceStandIn(version, required, covered, failing);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/updates", service::offer);
        server.createContext("/files/", service::file);
        server.start();
        return server;
    }

    private void offer(HttpExchange exchange) throws IOException {
        String answer = "version=" + version + "\nrequired=" + required + "\ncovered=" + covered
                + "\nreminders=3\nnotes=Version " + version + " of the program.\\nFixes and improvements.\n"
                + "file=/files/update-" + version + ".bin\n";
        reply(exchange, 200, answer);
    }

    private void file(HttpExchange exchange) throws IOException {
        if (failing || !exchange.getRequestURI().getPath().equals("/files/update-" + version + ".bin")) {
            reply(exchange, failing ? 500 : 404, "no file");
            return;
        }
        reply(exchange, 200, "update " + version + "\n");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the service until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8490;
        String version = args.length > 1 ? args[1] : "1.1.0";
        java.util.List<String> flags = java.util.Arrays.asList(args);
        start(port, version, flags.contains("required"), !flags.contains("uncovered"), flags.contains("failing"));
        System.out.println("Update service stand-in on 127.0.0.1:" + port + " offering " + version);
    }
}
