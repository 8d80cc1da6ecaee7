/*
 * Sends requests to the task server by HTTP POST and turns the answer into the request's own
 * response type. connect fixes the base address once. Each send opens a new connection to that
 * base plus the request's path, form-encodes the version and non-null parameters, and reads the
 * JSON answer. Error statuses and answers that are not JSON objects become IOExceptions. A valid
 * ping response also pushes the server's status to the Server3TManager singleton, keyed by the
 * base address.
 */
package t3.utils.online.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

import t3.utils.Json;
import t3.utils.online.api.messages.PingResponse;
import t3.utils.server3t.Server3TManager;

/**
 * The task-server client: posts versioned requests with their parameters to
 * https://host:port/path (through the given proxy, optionally accepting any certificate) and
 * builds the typed response from the JSON answer.
 */
public class TaskServerClient {

    /**
     * The base address has no trailing slash; paths are appended as they are, so a path such as
     * /ping must bring its own slash.
     */
    private final String url;
    private final Proxy proxy;
    private final boolean acceptAnySsl;

    private TaskServerClient(String url, Proxy proxy, boolean acceptAnySsl) {
        this.url = url;
        this.proxy = proxy;
        this.acceptAnySsl = acceptAnySsl;
    }

    /** A client of the task server at host:port. */
    public static TaskServerClient connect(String host, int port, Proxy proxy, boolean acceptAnySsl) {
        // %d formats the port without grouping separators, so 8443 stays 8443 in the address.
        return new TaskServerClient(String.format("https://%s:%d", host, port), proxy, acceptAnySsl);
    }

    /** The server's address, https://host:port. */
    public String getUrl() {
        return url;
    }

    /** Sends the latest version of the operation's request. */
    public <T extends Response> T send(Operation operation) throws IOException {
        // Always sends the latest version; to send an older form, build the request with
        // createRequest and call send(Request).
        return send(operation.createRequest(operation.getLatestVersion()));
    }

    /** Posts the request and returns its typed response; a ping also updates the server's status. */
    @SuppressWarnings("unchecked")
    public <T extends Response> T send(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + request.getPath()).openConnection(proxy);
        if (acceptAnySsl && connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setSSLSocketFactory(trustAll().getSocketFactory());
            https.setHostnameVerifier((h, s) -> true);
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The version comes first, then the parameters in insertion order, and entries with null
        // values are left out. For example, version 1 with payload ab gives version=1&payload=ab.
        String body = "version=" + request.getVersion() + request.getParameters().entrySet().stream()
                .filter(e -> e.getValue() != null)
                .map(e -> "&" + encode(e.getKey()) + "=" + encode(e.getValue()))
                .collect(Collectors.joining());
        // Closing the stream completes the body before getResponseCode waits for the server's
        // answer.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        // For 4xx and 5xx statuses the body is on the error stream, which may be null; text is
        // then empty and answer null.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Object answer = text.isEmpty() ? null : Json.parse(text);
        // Both HTTP errors and a successful answer that is not a JSON object fail. The message
        // carries the answer's error entry when the answer is a map, which may print as null, or
        // otherwise the raw text.
        if (code >= 400 || !(answer instanceof Map)) {
            Object error = answer instanceof Map ? ((Map) answer).get("error") : text;
            throw new IOException(String.format("%s failed (HTTP %d): %s", request.getPath(), code, error));
        }
        Response response = request.createResponse((Map) answer);
        // The status is recorded only when the server echoed the ping's payload back.
        if (response instanceof PingResponse && ((PingResponse) response).isValid()) {
            Server3TManager.getInstance().update(url, ((PingResponse) response).getStatus());
        }
        Logger.debug("Task server {}{}: HTTP {}", url, request.getPath(), code);
        // Unchecked cast: the caller's T must match what createResponse builds, or a
        // ClassCastException surfaces where the caller assigns the result.
        return (T) response;
    }

    private static String encode(String s) {
        // URLEncoder with UTF-8 turns spaces into '+' and other reserved characters into percent
        // escapes.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static SSLContext trustAll() throws IOException {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } }, new SecureRandom());
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
