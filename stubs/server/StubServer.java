/*
 * Stand-in for the message server (msgserver.example) and the update server (update.example),
 * which cannot be had here. JDK only. Runs on port 80 of this machine; the client reaches it
 * through -Djdk.net.hosts.file pointing those names at 127.0.0.1 (stubs/hosts).
 *
 * Every answer comes from a file: a request for http://HOST/PATH is answered with
 * <overlay>/HOST/PATH if it exists (a run may put files there to choose what is served), else
 * <data>/HOST/PATH (stubs/server/data). GET honours "Range: bytes=N-" and "bytes=N-M"; with the
 * query "chunked" a whole file is sent chunked, with no length, as a streaming server does. Every
 * request is appended, one line each ("METHOD query body"), to <log>/HOST/PATH.log.
 *
 * Start: java stubs/server/StubServer.java   (or StubServer.ensureRunning() from a run)
 * Settings (system properties): stub.data, stub.overlay, stub.log, stub.port.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
    public static final Path OVERLAY = Paths.get(System.getProperty("stub.overlay", "target/stub-overlay"));
    public static final Path LOG = Paths.get(System.getProperty("stub.log", "target/stub-log"));
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on port " + server.getAddress().getPort() + ", data " + DATA.toAbsolutePath());
    }

    /** Starts the server unless this or another process already holds the port. */
    public static synchronized void ensureRunning() {
        if (server != null) return;
        try {
            start();
        } catch (BindException e) {
            // another copy is already serving
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void start() throws IOException {
        int port = Integer.getInteger("stub.port", 80);
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    /** The lines logged for a host and path, oldest first (none when nothing came). */
    public static java.util.List<String> log(String host, String path) throws IOException {
        Path f = LOG.resolve(host + path + ".log");
        return Files.exists(f) ? Files.readAllLines(f, StandardCharsets.UTF_8) : java.util.Collections.emptyList();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            Path logFile = LOG.resolve(host + path + ".log");
            Files.createDirectories(logFile.getParent());
            synchronized (StubServer.class) {
                Files.write(logFile, (ex.getRequestMethod() + " " + (query == null ? "" : query) + " "
                                + body.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            Path file = OVERLAY.resolve(host + path);
            if (!Files.isRegularFile(file)) file = DATA.resolve(host + path);
            if (path.contains("..") || !Files.isRegularFile(file)) {
                send(ex, 404, new byte[0], 0, 0);
                return;
            }
            byte[] data = Files.readAllBytes(file);
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
                if (from >= data.length || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    send(ex, 416, new byte[0], 0, 0);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(ex, 206, data, from, to - from + 1);
            } else if ("chunked".equals(query)) {
                ex.sendResponseHeaders(200, 0);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            } else {
                send(ex, 200, data, 0, data.length);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] data, int off, int len) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        if (len > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, off, len);
            }
        }
    }
}
