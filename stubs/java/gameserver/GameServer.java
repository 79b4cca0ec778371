/*
 * Stand-in for a game's own server, which the engine names at run time: the patch files that
 * FMPActivity.asyncDownload fetches (with "Range: bytes=N-" for a resumed file) and the JSON that
 * FMPActivity.androidAsyncPost sends (any POST, also a crash report's). A plain
 * com.sun.net.httpserver server on 127.0.0.1 and a free port, started by whatever needs it (an
 * example, a test). It serves the files it is given and keeps every request it receives.
 * It answers at most MAX_REQUESTS requests; later ones get 503, so no client loops on it for ever.
 */
package gameserver;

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
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    public static final int MAX_REQUESTS = 200;

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String range;
        public final String cookie;
        public final String contentType;
        public final String body;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            range = exchange.getRequestHeaders().getFirst("Range");
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (range != null ? " Range: " + range : "")
                    + (cookie != null ? " Cookie: " + cookie : "")
                    + (contentType != null ? " Content-Type: " + contentType : "")
                    + (body.isEmpty() ? "" : " body: " + body);
        }
    }

    private final HttpServer mServer;
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private final List<Request> mReceived = new ArrayList<Request>();

    private GameServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static GameServer start() throws IOException {
        return new GameServer();
    }

    /** @return The base address, ending in '/' */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Serves the bytes at /path. */
    public void putFile(String path, byte[] bytes) {
        mFiles.put("/" + path, bytes);
    }

    /** @return A copy of the requests received so far, oldest first */
    public List<Request> received() {
        synchronized (mReceived) {
            return new ArrayList<Request>(mReceived);
        }
    }

    /** Waits up to timeoutMillis for a POST and returns the first one, or null. */
    public Request awaitPost(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (mReceived) {
            while (true) {
                for (Request request : mReceived) {
                    if (request.method.equals("POST")) {
                        return request;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                mReceived.wait(left);
            }
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            int count;
            synchronized (mReceived) {
                mReceived.add(new Request(exchange, body));
                count = mReceived.size();
                mReceived.notifyAll();
            }
            if (count > MAX_REQUESTS) {
                send(exchange, 503, new byte[0], "text/plain");
            } else if (exchange.getRequestMethod().equals("POST")) {
                send(exchange, 200, "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                serveFile(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] file = mFiles.get(exchange.getRequestURI().getPath());
        if (file == null) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= file.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                send(exchange, 416, new byte[0], "text/plain");
                return;
            }
            byte[] rest = new byte[file.length - from];
            System.arraycopy(file, from, rest, 0, rest.length);
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            send(exchange, 206, rest, "application/octet-stream");
        } else {
            send(exchange, 200, file, "application/octet-stream");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
