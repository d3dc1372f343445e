/*
 * Stand-in for the app's backend server (the host behind R.string.url_lead), for tests and the
 * start command. Plain JDK HTTP server on 127.0.0.1: the api/ endpoints (POST, form-urlencoded or
 * multipart) answer JSON in the app's envelope; images, m3u8 playlists and /web/ pages are
 * generated. State lives in memory (Store), seeded from stubs/server/data.json.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class FurariServer {

    /** One endpoint: gets the call, returns the "result" value (or throws ApiError). */
    public interface Api {
        JsonElement call(Call c) throws ApiError;
    }

    /** An error reply: both "message" and "error_code". */
    public static class ApiError extends Exception {
        public final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its form fields, headers and the user its session or terminal resolves to. */
    public static class Call {
        public final String path;
        public final Map<String, List<String>> form;
        public final String sessionId, terminalId;
        public final Store store;
        public final String urlLead;
        /** Extra top-level keys of the reply (login_start's session_id). */
        public final Map<String, String> top = new LinkedHashMap<>();

        Call(String path, Map<String, List<String>> form, String sessionId, String terminalId, Store store, String urlLead) {
            this.path = path;
            this.form = form;
            this.sessionId = sessionId;
            this.terminalId = terminalId;
            this.store = store;
            this.urlLead = urlLead;
        }

        public String p(String name) {
            List<String> v = form.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        public List<String> ps(String name) {
            List<String> v = form.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        /** The user behind the session, or behind the terminal id when the session is empty or unknown. */
        public Store.User userOrNull() {
            Store.Session s = store.sessions.get(sessionId);
            if (s != null && s.loggedIn) {
                Store.User u = store.usersByUuid.get(s.uuid);
                if (u != null) return u;
            }
            return store.usersByTerminal.get(terminalId);
        }

        public Store.User user() throws ApiError {
            if (!sessionId.isEmpty() && store.expiredSessions.contains(sessionId)) throw new ApiError("2", "セッションの有効期限が切れました");
            Store.User u = userOrNull();
            if (u == null) throw new ApiError("129", "ログインしていません");
            return u;
        }
    }

    /** A JSON object of string pairs: obj("a", "1", "b", "2"). */
    public static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    /** Copies the given keys from a catalog entry, "" where it has none. */
    public static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, Store.s(from, k));
        return o;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final String urlLead;
    public final Store store;
    private final Map<String, Api> routes = new HashMap<>();
    /** Test hook: api path → an error code that the next request to that path gets instead of its answer (once). */
    public final Map<String, String> forcedErrors = new java.util.concurrent.ConcurrentHashMap<>();
    private final EsApi es = new EsApi();
    private final EnApi en = new EnApi();
    private final String prefix;
    private HttpServer http;
    private ExecutorService pool;

    private FurariServer(String urlLead, Store store) {
        this.urlLead = urlLead.endsWith("/") ? urlLead : urlLead + "/";
        this.store = store;
        String p = URI.create(this.urlLead).getPath();
        this.prefix = p == null || p.isEmpty() ? "/" : p;
        AuthApi.register(routes);
        RallyApi.register(routes);
        BenefitApi.register(routes);
        NoticeApi.register(routes);
    }

    /** Starts on 127.0.0.1 at the port of urlLead, seeded from stubs/server/data.json (relative to the working dir). */
    public static FurariServer start(String urlLead) {
        return start(urlLead, Paths.get(System.getProperty("furari.server.data", "stubs/server/data.json")));
    }

    public static FurariServer start(String urlLead, Path dataFile) {
        try {
            FurariServer server = new FurariServer(urlLead, new Store(dataFile));
            int port = URI.create(server.urlLead).getPort();
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port < 0 ? 80 : port), 0);
            server.http.createContext("/", server::handle);
            server.pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "furari-server");
                t.setDaemon(true);
                return t;
            });
            server.http.setExecutor(server.pool);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("furari server stand-in: " + e, e);
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** Ends every session; their next request gets error "2" (session expired), so the app logs in again. */
    public void expireSessions() {
        synchronized (store) {
            store.expiredSessions.addAll(store.sessions.keySet());
            store.sessions.clear();
        }
    }

    public static void main(String[] a) throws Exception {
        FurariServer s = start(a.length > 0 ? a[0] : "http://127.0.0.1:18931/", Paths.get(a.length > 1 ? a[1] : "stubs/server/data.json"));
        System.out.println("furari server stand-in on " + s.urlLead);
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith(prefix) ? path.substring(prefix.length()) : path.replaceFirst("^/", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("api/")) {
                api(ex, path, body);
            } else if (path.startsWith("es-pw/")) {
                es.handle(ex, path, body, store);
            } else if (path.startsWith("en-uw/")) {
                en.handle(ex, path, body);
            } else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.endsWith(".m3u8")) {
                send(ex, 200, "application/vnd.apple.mpegurl",
                        "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("web/")) {
                String html;
                synchronized (store) {
                    html = NoticeApi.page(this, path.substring(4), parse(ex.getRequestURI().getRawQuery()));
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "<html><body>not found</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ("{\"message\":\"server error\",\"error_code\":\"500\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, List<String>> form = type.startsWith("multipart/") ? multipart(type, body) : parse(new String(body, StandardCharsets.UTF_8));
        String session = header(ex, "furari-session-id"), terminal = header(ex, "furari-terminal-id");
        Call c = new Call(path, form, session, terminal, store, urlLead);
        JsonObject reply = new JsonObject();
        Api api = routes.get(path);
        synchronized (store) {
            try {
                if (api == null) throw new ApiError("404", "不明なAPIです: " + path);
                String forced = forcedErrors.remove(path);
                if (forced != null) throw new ApiError(forced, "エラー" + forced);
                JsonElement result = api.call(c);
                c.top.forEach(reply::addProperty);
                reply.add("result", result);
            } catch (ApiError e) {
                reply = new JsonObject();
                reply.add("result", null);
                reply.addProperty("message", e.getMessage());
                reply.addProperty("error_code", e.code);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form-urlencoded (or a query string) into name → values. */
    static Map<String, List<String>> parse(String s) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    /** multipart/form-data (get_geofence_list with geofence_ids[]) into name → values. */
    static Map<String, List<String>> multipart(String type, byte[] body) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        int b = type.indexOf("boundary=");
        if (b < 0) return out;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = part.substring(0, end);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            out.computeIfAbsent(name, x -> new ArrayList<>()).add(value);
        }
        return out;
    }

    /** A small solid-colour PNG (16x16), the colour taken from the path. */
    static byte[] png(String path) {
        int rgb = path.hashCode() & 0xffffff | 0x404040;
        int w = 16, h = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = data.length;
        out.writeBytes(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
