package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the task server (a server that runs tasks for other machines): an HTTPS server on
 * 127.0.0.1 with a self-signed certificate (made by the JDK's keytool at start) that keeps what
 * it is sent in memory and answers the client's paths: /ping, /runningTasks/{execute, getList,
 * getDetails, removeFinished} and /scheduledTasks/{schedule, list, cancel}. It does not run the
 * tasks: an executed task is recorded as FINISHED. The quota is the second argument in bytes
 * (-1 for none); the bytes used are the sizes of the task states received, counted per client.
 * Run with the port as the first argument (default 8443).
 */
public class TaskServerStandIn {

    private static final Gson GSON = new Gson();

    private final long quotaBytes;
    private final Map<String, Map<String, String>> executions = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> scheduled = new LinkedHashMap<>();
    private final Map<String, Long> usage = new LinkedHashMap<>();
    private HttpsServer server;

    private TaskServerStandIn(long quotaBytes) {
        this.quotaBytes = quotaBytes;
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0 picks a free one). */
    public static HttpsServer start(int port, long quotaBytes) throws Exception {
        TaskServerStandIn s = new TaskServerStandIn(quotaBytes);
        s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.server.createContext("/", s::handle);
        s.server.start();
        return s.server;
    }

    private static SSLContext sslContext() throws Exception {
        File dir = Files.createTempDirectory("taskserver").toFile();
        File store = new File(dir, "key.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "standin".toCharArray());
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> in = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                in.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String client = ex.getRemoteAddress().getAddress().getHostAddress();
        Map<String, Object> out = new LinkedHashMap<>();
        int code = 200;
        if (!"POST".equals(ex.getRequestMethod()) || !"1".equals(in.get("version"))) {
            code = 400;
            out.put("error", "version " + in.get("version") + " is not supported");
        } else {
            switch (ex.getRequestURI().getPath()) {
                case "/ping":
                    out.put("payload", in.get("payload"));
                    out.put("serverVersion", "task server stand-in 1.0.0");
                    out.put("quotaBytes", String.valueOf(quotaBytes));
                    out.put("totalBytes", String.valueOf(usage.values().stream().mapToLong(Long::longValue).sum()));
                    List<Map<String, Object>> rows = new ArrayList<>();
                    String self = "127.0.0.1:" + server.getAddress().getPort();
                    usage.forEach((h, b) -> rows.add(Map.of("host", h, "server", self, "totalBytes", b)));
                    out.put("usage", GSON.toJson(rows));
                    break;
                case "/runningTasks/execute":
                    Map<?, ?> state = GSON.fromJson(in.get("taskState"), Map.class);
                    usage.merge(client, (long) in.get("taskState").length(), Long::sum);
                    String id = UUID.randomUUID().toString();
                    Map<String, String> task = new LinkedHashMap<>();
                    task.put("executionId", id);
                    task.put("name", String.valueOf(state.get("name")));
                    task.put("status", "FINISHED");
                    task.put("startedAt", in.get("timestamp"));
                    executions.put(id, task);
                    out.put("executionId", id);
                    break;
                case "/runningTasks/getList":
                    out.put("tasks", GSON.toJson(executions.values()));
                    break;
                case "/runningTasks/getDetails":
                    Map<String, String> found = executions.get(in.get("executionId"));
                    if (found != null) {
                        out.put("task", GSON.toJson(found));
                    }
                    break;
                case "/runningTasks/removeFinished":
                    for (Object e : GSON.fromJson(in.get("executionIds"), List.class)) {
                        executions.computeIfPresent((String) e, (k, v) -> "FINISHED".equals(v.get("status")) ? null : v);
                    }
                    break;
                case "/scheduledTasks/schedule":
                    Map<?, ?> s = GSON.fromJson(in.get("taskState"), Map.class);
                    usage.merge(client, (long) in.get("taskState").length(), Long::sum);
                    scheduled.put(String.valueOf(s.get("id")), Map.of("taskState", in.get("taskState"), "scheduledBy", client));
                    break;
                case "/scheduledTasks/list":
                    out.put("scheduledTasks", GSON.toJson(scheduled.values()));
                    break;
                case "/scheduledTasks/cancel":
                    if (scheduled.remove(in.get("taskId")) == null) {
                        code = 404;
                        out.put("error", "no scheduled task " + in.get("taskId"));
                    }
                    break;
                default:
                    code = 404;
                    out.put("error", "unknown path " + ex.getRequestURI().getPath());
            }
        }
        byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        long quota = args.length > 1 ? Long.parseLong(args[1]) : 10L * 1024 * 1024;
        HttpsServer s = start(port, quota);
        System.out.println("Task server stand-in listening on https://" + s.getAddress().getHostString() + ":" + s.getAddress().getPort());
    }
}
