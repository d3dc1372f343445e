/*
 * Stand-in for the e-私書箱 (es) server that the bundled SDK jp.co.pelvaza.es talks to, for tests and the
 * start command. Served by the backend stand-in's HTTP server under /es-pw/: the SSO login (the url of
 * get_pg_data), the /es-pw/v1/int/rest/* and /es-pw/v5/int/rest/* services and /es-pw/v1/session/rests/logout.
 * JSON in, JSON out ({code:"200000", message, errorDetail{errorCode,errorMessage}, ...}; the HTTP status is the
 * first three digits of code), a JSESSIONID cookie and an x-csrf-token header that changes on every success.
 * Card signatures are checked for real (the challenge, signed with the posted certificate's key). State lives
 * in memory per session: logged in, card user, access keys, target registration, applied measures.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Store.s;

class EsApi {

    /** The SSO login that get_pg_data's url points at. */
    static final String LOGIN = "es-pw/v1/int/rest/EspSsoService-exec";
    /** Where the en server sends the app back with its result (the reconnect url). */
    static final String FACE_INFO = "es-pw/v1/int/rest/KMPFormFaceBasicInfoService-init";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One SDK session (JSESSIONID). */
    static class Session {
        final String id;
        String csrf;
        final JsonObject login;
        final String base;
        String randomNo = "", otUserId = "", otCertId = "", esUserId = "", enUserId = "", pgId = "", ssoRic = "";
        final Map<String, AccessKey> keys = new HashMap<>();
        boolean targetRegistered;
        final List<String> applied = new ArrayList<>();

        Session(String id, JsonObject login, String base) {
            this.id = id;
            this.login = login;
            this.base = base;
        }
    }

    /** An access key of MNPAccessKeyService or FormStateParamService, with the challenge it gave. */
    static class AccessKey {
        String nonce, randomNo, measNo = "";
        boolean verified;
    }

    /** An error reply: code, message and the errorDetail the SDK reads for some codes. */
    static class EsError extends Exception {
        final String code, detailCode;

        EsError(String code, String detailCode, String message) {
            super(message);
            this.code = code;
            this.detailCode = detailCode;
        }
    }

    private final Map<String, Session> sessions = new HashMap<>();
    /** Registered targets: card user (eNUserId) and measure (the login's ric) → the app user (hav). */
    private final Map<String, String> targets = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    synchronized void handle(HttpExchange ex, String path, byte[] body, Store store) throws IOException {
        Session s = null;
        JsonObject out;
        try {
            JsonObject in = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (path.equals(LOGIN)) {
                s = login(in, "http://" + ex.getRequestHeaders().getFirst("Host"));
                out = ok();
            } else {
                s = sessions.get(cookie(ex.getRequestHeaders().getFirst("Cookie")));
                if (s == null) throw new EsError("403000", "", "セッションがタイムアウトしました");
                if (!s.csrf.equals(ex.getRequestHeaders().getFirst("X-CSRF-TOKEN"))) throw new EsError("403000", "", "CSRFトークンが一致しません");
                out = call(s, path.substring("es-pw/".length()), in, store);
            }
        } catch (EsError e) {
            out = error(e);
        } catch (RuntimeException e) {
            out = error(new EsError("400000", "", "リクエストが不正です: " + e.getMessage()));
        }
        String code = s(out, "code");
        if (code.equals("200000") && s != null && sessions.containsKey(s.id)) {
            s.csrf = token(16);
            rawHeader(ex, "x-csrf-token", s.csrf);
            if (path.equals(LOGIN)) rawHeader(ex, "Set-Cookie", "JSESSIONID=" + s.id + "; Path=/es-pw; HttpOnly");
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(Integer.parseInt(code.substring(0, 3)), bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    /** EspSsoService: the seven SSO values of get_pg_data start a session. */
    private Session login(JsonObject in, String base) throws EsError {
        for (String k : new String[]{"sfn", "ric", "ked", "epr", "itv", "hav", "spm"}) {
            if (s(in, k).isEmpty()) throw new EsError("400000", "", k + "がありません");
        }
        Session s = new Session(token(20), in, base);
        sessions.put(s.id, s);
        return s;
    }

    private JsonObject call(Session s, String service, JsonObject in, Store store) throws EsError {
        JsonObject out = ok();
        switch (service) {
            case "v1/session/rests/logout":
                sessions.remove(s.id);
                return out;
            case "v1/int/rest/RandomNoService-exec":
                s.randomNo = token(16);
                out.addProperty("randomNo", s.randomNo);
                return out;
            case "v1/int/rest/CertVerifyService-exec": {
                String certId = verify(in, s.randomNo);
                if (s(in, "eNRiyoCd").equals("RESISHOBKO")) {
                    s.otUserId = "OT" + token(8);
                    s.otCertId = certId;
                    out.addProperty("otUserId", s.otUserId);
                    out.addProperty("otSikoknsKeka", "0");
                    return out;
                }
                if (!s(in, "eNRiyoCd").equals("RESISHOPPO")) throw new EsError("400000", "", "eNRiyoCdが不正です");
                if (s.otUserId.isEmpty() || !s.otUserId.equals(s(in, "eNUserIdeS")) || !s.otCertId.equals(certId)) {
                    throw new EsError("202200", "ES202200", "利用者識別コードが一致しません");
                }
                s.randomNo = "";
                s.enUserId = "EN" + certId.substring(0, 16);
                s.esUserId = "ES" + hex(sha256((s.enUserId + s(s.login, "sfn")).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
                s.pgId = "PG" + token(8);
                out.addProperty("otUserId", s.otUserId);
                out.addProperty("eSUserId", s.esUserId);
                out.addProperty("eNUserId", s.enUserId);
                out.addProperty("pgId", s.pgId);
                return out;
            }
            case "v1/int/rest/MNPAccessKeyService-init":
                cardUser(s, null);
                return accessKey(s, out, "");
            case "v1/int/rest/FormStateParamService-init": {
                cardUser(s, null);
                JsonObject m = measure(store, s(in, "measNo"));
                if (m == null) throw new EsError("202016", "", "該当する施策が存在しません");
                return accessKey(s, out, s(m, "measNo"));
            }
            case "v1/int/rest/MNPCertVerifyService-exec": {
                AccessKey k = s.keys.get(s(in, "accessKey"));
                if (k == null || !k.nonce.equals(s(in, "nonce"))) throw new EsError("202100", "EN202100", "アクセスキーが一致しません");
                String certId = verify(in, k.randomNo);
                if (!s.enUserId.equals("EN" + certId.substring(0, 16))) throw new EsError("202100", "EN202101", "ログインしたカードと異なります");
                k.verified = true;
                out.addProperty("otUserId", s.otUserId);
                out.addProperty("otSikoknsKeka", "0");
                return out;
            }
            case "v1/int/rest/MeasTargetInfoRegService-exec": {
                cardUser(s, in);
                AccessKey k = s.keys.get(s(in, "accessKey"));
                if (k == null || !k.verified) throw new EsError("202085", "ES202085", "証明書の検証が済んでいません");
                String key = s.enUserId + " " + s(s.login, "ric"), appUser = s(s.login, "hav");
                if (targets.containsKey(key)) {
                    if (targets.get(key).equals(appUser)) throw new EsError("202087", "ES202087", "この利用者はすでに登録されています");
                    throw new EsError("202086", "ES202086", "別の利用者ですでに登録されています");
                }
                targets.put(key, appUser);
                s.targetRegistered = true;
                return out;
            }
            case "v1/int/rest/MatchingMeasInfoService-exec":
                if (measure(store, s(in, "measNo")) == null) throw new EsError("202016", "", "該当する施策が存在しません");
                return out;
            case "v1/int/rest/KMPMakeSsoParamService-exec":
                s.ssoRic = "RC" + token(4);
                out.addProperty("url", s.base + "/" + EnApi.AUTH);
                out.addProperty("sfn", "furari.example.jp");
                out.addProperty("ric", s.ssoRic);
                out.addProperty("ked", "KD" + token(4));
                out.addProperty("epr", Base64.getUrlEncoder().withoutPadding().encodeToString(("es:" + s.id).getBytes(StandardCharsets.UTF_8)));
                out.addProperty("itv", Base64.getUrlEncoder().withoutPadding().encodeToString(sha256(s.id.getBytes(StandardCharsets.UTF_8))));
                out.addProperty("hav", s(s.login, "hav"));
                out.addProperty("spm", s(s.login, "spm"));
                return out;
            case "v1/int/rest/KMPFormFaceBasicInfoService-init": {
                JsonObject state = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(s(in, "stateParam")), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject saito = in.has("saitoKanSetsuzokuData") && in.get("saitoKanSetsuzokuData").isJsonObject() ? in.getAsJsonObject("saitoKanSetsuzokuData") : new JsonObject();
                if (s.ssoRic.isEmpty() || !s.ssoRic.equals(s(saito, "ric"))) throw new EsError("202100", "EN202105", "認証結果がこのセッションのものではありません");
                if (!s(saito, "shs").equals("00")) throw new EsError("202100", "EN" + s(saito, "shs"), "券面事項の確認が済んでいません");
                if (s.applied.contains(s(state, "measNo"))) throw new EsError("202009", "", "すでに同一施策に申込済です");
                s.applied.add(s(state, "measNo"));
                return out;
            }
            case "v5/int/rest/MeasListService-exec": {
                cardUser(s, in);
                JsonArray list = new JsonArray();
                for (JsonElement e : store.data.has("es_measures") ? store.data.getAsJsonArray("es_measures") : new JsonArray()) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.addProperty("applStatus", s.applied.contains(s(m, "measNo")) ? "1" : "0");
                    list.add(m);
                }
                out.add("meas", list);
                out.addProperty("pgId", s.pgId);
                return out;
            }
            case "v5/int/rest/MeasApplyService-exec": {
                cardUser(s, in);
                JsonObject m = measure(store, s(in, "measNo"));
                if (m == null) throw new EsError("404000", "", "該当する施策が存在しません");
                if (s.applied.contains(s(m, "measNo"))) throw new EsError("202300", "ES202300", "すでに申込済です");
                s.applied.add(s(m, "measNo"));
                return out;
            }
            case "v5/int/rest/MeasSignApplyService-exec": {
                cardUser(s, in);
                AccessKey k = s.keys.get(s(in, "accessKey"));
                if (k == null || !k.nonce.equals(s(in, "nonce")) || k.measNo.isEmpty()) throw new EsError("202100", "EN202100", "アクセスキーが一致しません");
                if (!k.verified) throw new EsError("202005", "ES202005", "券面審査が未完了です");
                if (s.applied.contains(k.measNo)) throw new EsError("202300", "ES202300", "すでに申込済です");
                s.applied.add(k.measNo);
                return out;
            }
            default:
                throw new EsError("404000", "", "不明なサービスです: " + service);
        }
    }

    /** A new access key with its own challenge (randomNo) and nonce. */
    private JsonObject accessKey(Session s, JsonObject out, String measNo) {
        AccessKey k = new AccessKey();
        k.randomNo = token(16);
        k.nonce = token(16);
        k.measNo = measNo;
        String id = token(16);
        s.keys.put(id, k);
        out.addProperty("randomNo", k.randomNo);
        out.addProperty("accessKey", id);
        out.addProperty("nonce", k.nonce);
        return out;
    }

    /** The card must have logged in (CertVerifyService); the ids posted, if any, must be its own. */
    private static void cardUser(Session s, JsonObject in) throws EsError {
        if (s.enUserId.isEmpty()) throw new EsError("403000", "", "カード認証が済んでいません");
        if (in != null && (!s.esUserId.equals(s(in, "eSUserId")) || !s.enUserId.equals(s(in, "eNUserId")))) {
            throw new EsError("400000", "", "利用者識別コードが一致しません");
        }
    }

    private static JsonObject measure(Store store, String measNo) {
        if (!store.data.has("es_measures")) return null;
        for (JsonElement e : store.data.getAsJsonArray("es_measures")) {
            if (s(e.getAsJsonObject(), "measNo").equals(measNo)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Checks that the signed data is the challenge and that the signature (SHA-256 DigestInfo, RSA) verifies
     * with the posted certificate's public key; returns the hex SHA-256 of that key (the card's id).
     */
    private static String verify(JsonObject in, String challenge) throws EsError {
        try {
            Base64.Decoder b64 = Base64.getUrlDecoder();
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(b64.decode(s(in, "rysJsDensiSms"))));
            byte[] data = b64.decode(s(in, "jsDensiSmData"));
            if (challenge.isEmpty() || !Arrays.equals(data, challenge.getBytes(StandardCharsets.UTF_8))) {
                throw new EsError("202100", "EN202102", "署名対象データが乱数と一致しません");
            }
            Signature sig = Signature.getInstance("SHA256with" + cert.getPublicKey().getAlgorithm());
            sig.initVerify(cert.getPublicKey());
            sig.update(data);
            if (!sig.verify(b64.decode(s(in, "jsDensiSmDataDssm")))) throw new EsError("202100", "EN202103", "署名の検証に失敗しました");
            return hex(sha256(cert.getPublicKey().getEncoded()));
        } catch (EsError e) {
            throw e;
        } catch (Exception e) {
            throw new EsError("202100", "EN202104", "証明書または署名が不正です: " + e.getMessage());
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", "200000");
        o.addProperty("message", "正常終了");
        o.add("errorDetail", FurariServer.obj("errorCode", "", "errorMessage", ""));
        return o;
    }

    private static JsonObject error(EsError e) {
        JsonObject o = new JsonObject();
        o.addProperty("code", e.code);
        o.addProperty("message", e.getMessage());
        o.add("errorDetail", FurariServer.obj("errorCode", e.detailCode, "errorMessage", e.getMessage()));
        return o;
    }

    /** The JSESSIONID value of a Cookie header, or "". */
    static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("JSESSIONID=")) return p.substring(11);
            }
        }
        return "";
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /**
     * Puts a response header under exactly this name. com.sun.net.httpserver writes names as "X-csrf-token" and
     * "Set-cookie", while the SDK looks up "x-csrf-token" and "Set-Cookie" in HttpURLConnection.getHeaderFields(),
     * whose keys on the JDK (the Robolectric host) keep the case the server sent. So the name goes straight into the
     * exchange's header map (Headers has no way to keep it, and its field is closed to reflection).
     */
    @SuppressWarnings("unchecked")
    static void rawHeader(HttpExchange ex, String name, String value) {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
            Map<String, List<String>> map = (Map<String, List<String>>) u.getObject(ex.getResponseHeaders(),
                    u.objectFieldOffset(Headers.class.getDeclaredField("map")));
            map.put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
