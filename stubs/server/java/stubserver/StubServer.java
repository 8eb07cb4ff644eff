// Replacement of the app's REST server (stubs/, not the real server): a small HTTP server on loopback
// that keeps its state in memory, loaded from the seed files in stubs/server/seed/, and computes every
// answer from that state and the request. It also serves the uploaded and seeded files under
// /saada/app/ and /saada/admin/admin/, and hosts the Vimeo API and FCM send replacements.
// Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
// (port: that of the system property saada.server, default 8089)
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class StubServer {

    public static final int DEFAULT_PORT = 8089;
    /** The parts of the server, one class each; a part whose class is absent is left out. */
    static final String[] MODULES = {"AuthApi", "HomeApi", "NewsApi", "IdeasApi", "ChatApi", "BroadcastApi",
            "ProfileApi", "MoreApi", "VimeoApi", "FcmApi"};

    /** A call's answer: an HTTP code, a content type and the body. */
    public static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One route. */
    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    /** A part of the server: registers its routes and loads its seed. */
    public interface Module {
        void register(StubServer server);
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static StubServer running;

    private final Path seedDir;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final Map<String, Module> modules = new LinkedHashMap<>();
    /** Files by path below the host, e.g. "saada/app/uploads/a.jpg". */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Log of what the server did that stands for an outside effect (SMS, push), newest last. */
    private final List<String> log = new ArrayList<>();
    /** How many requests each path got since the last reset. */
    private final Map<String, Integer> hits = new HashMap<>();
    private HttpServer http;

    public StubServer(Path seedDir) {
        this.seedDir = seedDir;
        load();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(System.getProperty("saada.server", "http://127.0.0.1:" + DEFAULT_PORT + "/")).getPort();
        StubServer server = new StubServer(Paths.get(args.length > 1 ? args[1] : "stubs/server/seed"));
        server.start(port);
        System.out.println("Server replacement listening on http://127.0.0.1:" + port + "/");
    }

    /** The server the tests share, on the port of the system property saada.server, started once; its state is laid anew by reset(). */
    public static synchronized StubServer shared() throws IOException {
        if (running == null) {
            running = new StubServer(Paths.get(System.getProperty("saada.seed", "stubs/server/seed")));
            // the port of the address the app is pointed at (AppConfig.SERVER_URL)
            running.start(URI.create(System.getProperty("saada.server", "http://127.0.0.1:" + DEFAULT_PORT + "/")).getPort());
        }
        return running;
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
    }

    /** Lays the state anew from the seed files. */
    public synchronized void reset() {
        load();
    }

    private void load() {
        routes.clear();
        prefixRoutes.clear();
        modules.clear();
        files.clear();
        log.clear();
        hits.clear();
        Path fileDir = seedDir.resolve("files");
        if (Files.isDirectory(fileDir)) {
            try (Stream<Path> walk = Files.walk(fileDir)) {
                for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    files.put(fileDir.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String name : MODULES) {
            try {
                Module m = (Module) Class.forName("stubserver." + name).getDeclaredConstructor().newInstance();
                modules.put(name, m);
                m.register(this);
            } catch (ClassNotFoundException absent) {
                // that part is not written
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- for the modules ----

    /** Adds a route: path below the host, e.g. "api/getLatestNews". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }


    /** Adds a route for every path that starts with the prefix, e.g. "vimeo/videos/". */
    public void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    /** Another module, e.g. module(AuthApi.class) to find employees. */
    @SuppressWarnings("unchecked")
    public <T extends Module> T module(Class<T> type) {
        return (T) modules.get(type.getSimpleName());
    }

    /** The seed file stubs/server/seed/NAME.json. */
    public JsonElement seed(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(seedDir.resolve(name + ".json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized void log(String line) {
        System.out.println("[server] " + line);
        log.add(line);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** How many requests the path (e.g. "api/searchEmployees") got since the last reset. */
    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    // ---- replies ----

    public static Reply json(int code, Object body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope {"status":0,"description":..,"data":..}. */
    public static Reply ok(String description, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("description", description);
        o.add("data", GSON.toJsonTree(data));
        return json(200, o);
    }

    public static Reply ok(Object data) {
        return ok("Success", data);
    }

    /** A refusal the app reads from the body: status -1 (or another code) and the reason. */
    public static Reply fail(int status, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("description", description);
        return json(200, o);
    }

    /** A refusal with an HTTP error code; the body still carries the reason. */
    public static Reply httpError(int code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("status", -1);
        o.addProperty("description", description);
        return json(code, o);
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Request request = new Request(this, exchange);
            synchronized (this) {
                hits.merge(path, 1, Integer::sum);
                Handler h = routes.get(path);
                for (Map.Entry<String, Handler> p : prefixRoutes.entrySet()) {
                    if (h == null && path.startsWith(p.getKey())) h = p.getValue();
                }
                if (h != null) {
                    reply = h.handle(request);
                } else if (files.containsKey(path)) {
                    reply = new Reply(200, contentType(path), files.get(path));
                } else {
                    reply = httpError(404, "Not found: " + path);
                }
            }
        } catch (Request.Unauthorized e) {
            reply = httpError(401, "Session expired, please log in again");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = httpError(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }
}
