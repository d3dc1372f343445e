// Stand-in for the Echoss touch-stamp gateway (https://<region>[-dev].gateway.example) and its stamp page.
// It answers the request the bundled echoss SDK builds (POST /fcm/gateway/initialize, JSON, Basic auth) with
// {resCd:"0000", result:{linkUrl}} and serves the stamp page at that link, which reports back through the URLs
// ImprintView watches (…initsuccess, …onstamp?{"token":…}, …onerror). The SDK's host is reached through the
// JVM's https proxy setting: this stand-in is that proxy (CONNECT) and ends TLS itself with a self-signed
// certificate for jp-dev.gateway.example (stubs/server/echoss-gateway.p12), which clients trust via
// clientSslContext().
package stubs.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class EchossGateway {

    private static final char[] PASSWORD = "standin".toCharArray();
    private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(StandardCharsets.UTF_8));

    /** Merchants the gateway knows: merchant id → the token its physical stamp gives; unknown ones get resCd "E001". */
    public final Map<String, String> merchants = new HashMap<>();
    /** The last initialize request's JSON body. */
    public volatile JsonObject lastRequest;

    private final ServerSocket server;
    private final SSLContext tls;
    private final String host;

    private EchossGateway(String host, String keyStore) throws Exception {
        this.host = host;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "echoss-gateway");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the gateway for the given host and points the JVM's https proxy at it. */
    public static EchossGateway start(String host, String keyStore) throws Exception {
        EchossGateway g = new EchossGateway(host, keyStore);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(g.server.getLocalPort()));
        return g;
    }

    /** A TLS context that trusts the gateway's certificate, for clients of the stand-in. */
    public static SSLContext clientSslContext(String keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(null, tmf.getTrustManagers(), null);
        return c;
    }

    public void stop() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                new Thread(() -> serve(s), "echoss-gateway-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket plain) {
        try (Socket s = plain) {
            // The proxy's part: CONNECT host:443, then TLS as that host.
            Map<String, String> head = new HashMap<>();
            String line = readHead(s.getInputStream(), head);
            if (!line.startsWith("CONNECT " + host + ":")) {
                write(s.getOutputStream(), "403 Forbidden", "text/plain", new byte[0]);
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
            ssl.setUseClientMode(false);
            head.clear();
            String request = readHead(ssl.getInputStream(), head);
            int length = Integer.parseInt(head.getOrDefault("content-length", "0"));
            byte[] body = ssl.getInputStream().readNBytes(length);
            OutputStream out = ssl.getOutputStream();
            if (request.startsWith("POST /fcm/gateway/initialize ")) {
                if (!AUTH.equals(head.get("authorization"))) {
                    write(out, "401 Unauthorized", "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                lastRequest = in;
                String merchant = in.has("merchant") ? in.get("merchant").getAsString() : "";
                JsonObject o = new JsonObject();
                if (!merchants.containsKey(merchant)) {
                    o.addProperty("resCd", "E001");
                    o.addProperty("resMsg", "加盟店が登録されていません");
                } else {
                    o.addProperty("resCd", "0000");
                    JsonObject result = new JsonObject();
                    result.addProperty("linkUrl", "https://" + host + "/fcm/stamp?merchant=" + merchant + "&user="
                            + (in.has("user") ? in.get("user").getAsString() : "") + "&return=" + (in.has("return") ? in.get("return").getAsString() : ""));
                    o.add("result", result);
                }
                write(out, "200 OK", "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
            } else if (request.startsWith("GET /fcm/stamp?merchant=")) {
                String merchant = request.substring("GET /fcm/stamp?merchant=".length()).split("[& ]")[0];
                // The stamp page: it reports its start, and the stamp pressed on the screen, by navigating to
                // <return>://…initsuccess and <return>://…onstamp?{"token":…}.
                String page = "<html><body><script>"
                        + "var r=new URLSearchParams(location.search).get('return');"
                        + "location.href=r+'://initsuccess';"
                        + "document.addEventListener('touchend',function(){location.href=r+'://onbeforestamp';"
                        + "location.href=r+'://onstamp?'+JSON.stringify({token:'" + merchants.getOrDefault(merchant, "") + "'})});"
                        + "</script></body></html>";
                write(out, "200 OK", "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else {
                write(out, "404 Not Found", "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private static String readHead(InputStream in, Map<String, String> head) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c, n = 0;
        while ((c = in.read()) != -1) {
            buf.write(c);
            n = (c == '\r' || c == '\n') ? n + 1 : 0;
            if (n == 4) {
                break;
            }
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(new java.io.ByteArrayInputStream(buf.toByteArray()), StandardCharsets.ISO_8859_1));
        String first = r.readLine();
        String l;
        while ((l = r.readLine()) != null && !l.isEmpty()) {
            int i = l.indexOf(':');
            if (i > 0) {
                head.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
            }
        }
        return first == null ? "" : first;
    }

    private static void write(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
