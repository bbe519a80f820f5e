// Local stand-in for the app's remote servers (API, images, symptom pages, IP lookup), used by the tests and
// by the local start. It answers on 127.0.0.1 for every host name in stubs/hosts and dispatches on the path only:
//   POST /api.svc/<endpoint>   the JSON API (see Api)
//   GET  /iplocation[?ip=..]   IP-to-city lookup
//   GET  /app/sickinfo/<id>    symptom or tooth HTML page (see Symptoms)
//   GET  /app/about.htm        about page
//   GET  /<name>.png|.jpg      generated solid-colour PNGs, or images uploaded with a question
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static boolean started;
    private static Api api;
    private static Symptoms symptoms;
    private static final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /** Port from the system property stub.port, 80 by default. */
    public static int port() {
        return Integer.getInteger("stub.port", 80);
    }

    /** Starts the server once per JVM; does nothing if it already runs or something answers on the port. */
    public static synchronized void ensureStarted() {
        if (started) return;
        int port = port();
        if (answers(port)) {
            started = true;
            return;
        }
        System.setProperty("java.awt.headless", "true");
        JsonObject data = loadData();
        symptoms = new Symptoms(data);
        api = new Api(data, symptoms);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread so that the dispatcher thread inherits daemon status and
            // never keeps a test JVM alive.
            Thread starter = new Thread(s::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            started = true;
        } catch (BindException e) {
            if (!answers(port)) throw new UncheckedIOException("stub server: port " + port + " is taken", e);
            started = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server (unless something already answers) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("stub server on 127.0.0.1:" + port() + (server == null ? " (already running elsewhere)" : ""));
        if (server != null) new CountDownLatch(1).await();
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** data.json: system property stub.data, else stubs/server/data.json found from the working directory upwards. */
    private static JsonObject loadData() {
        String prop = System.getProperty("stub.data");
        File f = prop != null ? new File(prop) : null;
        for (File dir = new File("").getAbsoluteFile(); f == null && dir != null; dir = dir.getParentFile()) {
            File c = new File(dir, "stubs/server/data.json");
            if (c.isFile()) f = c;
        }
        try (Reader r = f != null ? Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)
                : new InputStreamReader(StubServer.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stub server: data.json not found (set -Dstub.data)", e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (Boolean.getBoolean("stub.log")) System.err.println("stub: " + ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.startsWith("/api.svc/")) {
                Map<String, String> params = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, Object> reply = api.call(path.substring("/api.svc/".length()), params, ip);
                send(ex, reply.remove("unknown") != null ? 404 : 200, "application/json; charset=utf-8", json(reply));
            } else if (path.equals("/iplocation")) {
                String q = query(ex, "ip");
                send(ex, 200, "application/json; charset=utf-8", json(api.ipLocation(q != null ? q : ip)));
            } else if (path.startsWith("/app/sickinfo/")) {
                String html = symptoms.html(path.substring("/app/sickinfo/".length()));
                send(ex, html != null ? 200 : 404, "text/html; charset=utf-8",
                        (html != null ? html : Symptoms.page("未找到", "<p>没有这个症状。</p>")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app/about.htm")) {
                send(ex, 200, "text/html; charset=utf-8",
                        Symptoms.page("关于", "<p>" + Symptoms.esc(api.about()) + "</p>").getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/[^/]+\\.(png|jpg)")) {
                String name = path.substring(1);
                byte[] up = api.upload(name);
                if (up != null) send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", up);
                else if (name.endsWith(".png")) send(ex, 200, "image/png", pngCache.computeIfAbsent(name, StubServer::png));
                else send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Request body {"k":"v",...} parsed leniently (raw newlines in strings, numbers); anything else gives no keys. */
    static Map<String, String> params(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        try {
            JsonElement e = JsonParser.parseReader(new StringReader(body));
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                    JsonElement v = en.getValue();
                    out.put(en.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } catch (RuntimeException ignored) {
            // not JSON: no parameters
        }
        return out;
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(key)) return URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Solid-colour PNG whose colour comes from the name: hospital photos 320x240, board images 480x180, else 120x120. */
    static byte[] png(String name) {
        int w = 120, h = 120;
        if (name.startsWith("hosp")) { w = 320; h = 240; }
        else if (name.startsWith("board")) { w = 480; h = 180; }
        int hash = name.hashCode();
        Color c = Color.getHSBColor((hash & 0xffff) / 65536f, 0.35f + ((hash >>> 16) & 0xff) / 1024f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return encode(img, "png");
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
