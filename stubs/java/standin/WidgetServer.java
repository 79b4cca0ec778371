/*
 * Stand-in for the home-screen widgets' servers (com.callalin.fcom): the game's widget API hosts
 * widget.example, game.example and game-portal.example, and the image hosts images.example and
 * asset-cdn.example. One HTTPS server on 127.0.0.1:443 answers them all from the data file
 * widget-server.json (stubs/resources; its "_about" says what it holds):
 *   GET /api/widgetApi/captain/{masked serial}         widget 1
 *   GET /api/widgetApi/coachmode/{masked serial}       widget 2
 *   GET /api/widgetApi/player/{id}/{enhance}?nexonSN={serial}   widget 3 (it sends the serial unmasked)
 *   GET /api/widgetApi/ownerinfo/{masked serial}       widget 4
 * each as {"ResultCode", "ResultMsg", "ResultValue"}: 1 with the user's data, -300 for a user
 * without a squad, 0 for a serial or player it does not know. Any other path is an image named in
 * the data file, drawn as a PNG of one colour, or 404.
 *
 * The widgets keep their URLs: the JVM reaches these host names through -Djdk.net.hosts.file and
 * trusts this server through -Djavax.net.ssl.trustStore (pom.xml, surefire's argLine). start()
 * writes its key there with keytool when it is missing, so that store is both the server's key and
 * the client's trust. Port 443 needs root. What needs the server starts it (the widget tests and
 * examples/Widgets.java); it serves until stop() or the end of the JVM. Those run with
 * @ConscryptMode(OFF): with Robolectric's Conscrypt as first security provider, the JDK's TLS
 * that this server uses fails to start (Conscrypt's EC parameters refuse the JDK's F2m curves).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WidgetServer {
    /** The key that masks a serial (FCWidgetConfig.encNexonSN); XOR undoes itself. */
    private static final long SERIAL_MASK = 820201023L;
    private static final String HOSTS = "widget.example,game.example,game-portal.example,images.example,asset-cdn.example";

    private static HttpsServer server;
    private static ExecutorService workers;
    private static JsonObject data;

    private WidgetServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String store = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (store == null || password == null || System.getProperty("jdk.net.hosts.file") == null) {
            throw new IllegalStateException("WidgetServer needs -Djdk.net.hosts.file, -Djavax.net.ssl.trustStore"
                    + " and -Djavax.net.ssl.trustStorePassword (pom.xml, surefire's argLine)");
        }
        makeKey(new File(store), password);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        try (InputStream in = WidgetServer.class.getResourceAsStream("/widget-server.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        AtomicInteger count = new AtomicInteger();
        workers = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "widget-server-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(workers);
        server.createContext("/", WidgetServer::handle);
        server.start();
        System.out.println("[widget-server] listening on https://127.0.0.1:443 for " + HOSTS);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            workers.shutdownNow();
            server = null;
        }
    }

    /** A self-signed key for the five host names, made once into the trust store's file. */
    private static void makeKey(File store, String password) throws Exception {
        if (store.isFile()) {
            return;
        }
        store.getParentFile().mkdirs();
        StringBuilder san = new StringBuilder();
        for (String host : HOSTS.split(",")) {
            san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "widget-server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=widget.example", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/api/widgetApi/")) {
                body = answer(path.substring("/api/widgetApi/".length()).split("/"), query).toString()
                        .getBytes(StandardCharsets.UTF_8);
            } else if (data.getAsJsonObject("images").has(path)) {
                body = image(data.getAsJsonObject("images").getAsJsonObject(path));
                type = "image/png";
            } else {
                status = 404;
                body = "{}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[widget-server] GET " + exchange.getRequestHeaders().getFirst("Host") + path
                + (query == null ? "" : "?" + query) + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One API answer: {api, key...} from the path, the serial of the player API from the query. */
    private static JsonObject answer(String[] parts, String query) {
        String api = parts[0];
        String masked;
        if (api.equals("player")) {
            String serial = query != null && query.startsWith("nexonSN=") ? query.substring(8) : "";
            masked = mask(serial);
        } else {
            masked = parts.length > 1 ? parts[1] : "";
        }
        JsonObject user = data.getAsJsonObject("users").getAsJsonObject(masked);
        if (user == null) {
            return result(0, "unknown user", null);
        }
        if (!user.get("squad").getAsBoolean()) {
            return result(-300, "no squad", null);
        }
        switch (api) {
            case "captain":
            case "coachmode":
            case "ownerinfo":
                return result(1, "success", user.get(api));
            case "player":
                JsonElement player = parts.length > 2 ? data.getAsJsonObject("players").get(parts[1] + "/" + parts[2]) : null;
                return player == null ? result(0, "unknown player", null) : result(1, "success", player);
            default:
                return result(0, "unknown api " + api, null);
        }
    }

    private static JsonObject result(int code, String message, JsonElement value) {
        JsonObject result = new JsonObject();
        result.addProperty("ResultCode", code);
        result.addProperty("ResultMsg", message);
        if (value != null) {
            result.add("ResultValue", value);
        }
        return result;
    }

    private static String mask(String serial) {
        try {
            return String.valueOf(Long.parseLong(serial) ^ SERIAL_MASK);
        } catch (NumberFormatException e) {
            return serial;
        }
    }

    private static byte[] image(JsonObject spec) throws RuntimeException {
        JsonArray size = spec.getAsJsonArray("size");
        BufferedImage image = new BufferedImage(size.get(0).getAsInt(), size.get(1).getAsInt(), BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.decode(spec.get("color").getAsString()).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
