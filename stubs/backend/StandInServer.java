/*
 * Stand-in for the backends the modules talk to (the diagnostics report host, the analytics collector,
 * the resource server of the app-builder module), which can't be had here. A small HTTP server on 127.0.0.1 that answers
 * what it was told to hold for a path and records every request it receives.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;

        Received(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static StandInServer shared;

    private final HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Received> received = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The one server of this process, started on first use (port from -Dstandin.port, else a free one). */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            try {
                shared = new StandInServer(Integer.getInteger("standin.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void hold(String pathAndQuery, int status, String contentType, byte[] body) {
        answers.put(pathAndQuery, new Answer(status, contentType, body));
    }

    public void hold(String pathAndQuery, String json) {
        hold(pathAndQuery, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    public void clear() {
        answers.clear();
        synchronized (received) {
            received.clear();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (received) {
            received.add(new Received(ex.getRequestMethod(), path, query, headers, body));
        }
        Answer answer = query != null ? answers.get(path + "?" + query) : null;
        if (answer == null) {
            answer = answers.get(path);
        }
        if (answer == null) {
            answer = new Answer(404, "text/plain", "not held".getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
    }
}
