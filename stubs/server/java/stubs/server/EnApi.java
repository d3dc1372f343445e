/*
 * Stand-in for the e-NINSHO (en) server that the bundled SDK jp.co.pelvaza.en talks to, for tests and the
 * start command. Served by the backend stand-in's HTTP server under /en-uw/: the auth start (the url that the es
 * stand-in's KMPMakeSsoParamService hands out) and the /en-uw/v1/ENBW... form posts of ApiClient. Replies are JSON
 * with Content-Type exactly application/json;charset=UTF-8; a bad session or CSRF token gets the SDK's error
 * markers (syserr444.../syserr666...). The session cookie goes out encrypted in ssngcm and the MC11 data comes
 * back encrypted in jsd, both with the SDK's own salts (YOUR_JNLP_SALT, YOUR_KEY_SALT); the pattern-mode data
 * with the card session key (sky). Signatures are checked with the posted certificates; the card-face data with
 * the face-AP issuer key, whose public half goes out as cvv. State lives in memory: per session the auth values,
 * ctt, rad, the card key sky, the consent form and whether the latest info was confirmed; per service user (sfn,
 * hav) the consents and the basic four items of the last checked card.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stubs.server.Store.s;

class EnApi {

    /** The auth start (sendAuthRequest posts sfn, ric, ked, epr, itv, hav, spm here, with ?v=1.761). */
    static final String AUTH = "en-uw/v1/ENBW000101000";

    /**
     * The face-AP issuer key (the key that signs the card's 券面事項入力補助AP data, EF 0005): RSA-2048 from
     * KeyPairGenerator("RSA", "SunRsaSign") with a SHA1PRNG of "SUN" seeded with this text. A card stand-in signs with the same key;
     * the server hands out its public half as cvv and signs the card's certificate id with it as cik.
     */
    static final String FACE_KEY_SEED = "furari stand-in face-AP issuer key";

    /** The certificate kind of the session (ryd, also the ms2 of a send's reply). */
    private static final String RYD = "1";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();
    private static final Base64.Decoder UNB64 = Base64.getUrlDecoder();

    /** One SDK session (JSESSIONID, 40 characters as NinshoAgentCore cuts it out of the cookie). */
    static class Session {
        final String id, base;
        final Map<String, List<String>> auth;
        String ctt, rad = "";
        byte[] sky;
        final JsonObject form = new JsonObject();
        boolean confirmed;
        final List<String> caes = new ArrayList<>();

        Session(String id, String base, Map<String, List<String>> auth) {
            this.id = id;
            this.base = base;
            this.auth = auth;
        }

        String p(String name) {
            List<String> v = auth.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        /** The service user: the service (sfn) and its user (hav). */
        String user() {
            return p("sfn") + " " + p("hav");
        }
    }

    private final Map<String, Session> sessions = new HashMap<>();
    /** Per service user: consents (the last signed ENBW060101030 form) and the basic four items of the last checked card. */
    private final Map<String, JsonObject> agreements = new HashMap<>(), kihon = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private KeyPair faceIssuer;

    synchronized void handle(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, List<String>> in = FurariServer.parse(new String(body, StandardCharsets.UTF_8));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        JsonObject out;
        if (path.equals(AUTH)) {
            for (String k : new String[]{"sfn", "ric", "ked", "itv", "hav"}) {
                if (p(in, k).isEmpty()) {
                    send(ex, "text/html;charset=UTF-8", "<html><body>syserr222222222222</body></html>");
                    return;
                }
            }
            out = authStart(in, base);
        } else {
            Session s = sessions.get(EsApi.cookie(ex.getRequestHeaders().getFirst("Cookie")));
            String api = path.substring(path.lastIndexOf('/') + 1);
            if (s == null) {
                send(ex, "text/html;charset=UTF-8", "<html><body>syserr444444444444</body></html>");
                return;
            }
            if (!api.equals("ENBW000101041") && !s.ctt.equals(p(in, "_csrf"))) {
                send(ex, "text/html;charset=UTF-8", "<html><body>syserr666666666666</body></html>");
                return;
            }
            try {
                out = call(s, api, in);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, "text/html;charset=UTF-8", "<html><body>syserr333333333333</body></html>");
                return;
            }
            if (out == null) {
                send(ex, "text/html;charset=UTF-8", "<html><body>syserr222222222222</body></html>");
                return;
            }
            if (out.has("ctt")) {
                s.ctt = token(16);
                out.addProperty("ctt", s.ctt);
            }
        }
        send(ex, "application/json;charset=UTF-8", GSON.toJson(out));
    }

    /** sfn, ric, ked, epr, itv, hav, spm start a session: ctt, ssngcm (the encrypted cookie), uhd, ksm, ryd. */
    private JsonObject authStart(Map<String, List<String>> in, String base) {
        Session s = new Session(token(20), base, in);
        s.ctt = token(16);
        sessions.put(s.id, s);
        JsonObject o = FurariServer.obj("ctt", s.ctt, "uhd", base, "ksm", "MC11", "ryd", RYD);
        o.addProperty("ssngcm", B64.encodeToString(gcm(true, jnlpKey(), ("JSESSIONID=" + s.id).getBytes(StandardCharsets.UTF_8))));
        return o;
    }

    private JsonObject call(Session s, String api, Map<String, List<String>> in) {
        JsonObject out = FurariServer.obj("ctt", "");
        switch (api) {
            case "ENBW000101010":
                s.caes.add(p(in, "cae"));
                out.addProperty("ms2", "カードの処理を中断しました(" + p(in, "shs") + ")");
                return out;
            case "ENBW000101020":
                s.caes.add(p(in, "cae"));
                sessions.remove(s.id);
                return new JsonObject();
            case "ENBW000101030":
                s.caes.add(p(in, "cae"));
                return new JsonObject();
            case "ENBW000101041":
                return FurariServer.obj("setuzokusakiurl", s.base + "/" + EsApi.FACE_INFO, "epr", s.p("epr"), "hav", s.p("hav"),
                        "itv", s.p("itv"), "ked", s.p("ked"), "ric", s.p("ric"), "sfn", s.p("sfn"), "spm", s.p("spm"));
            case "ENBW020101040":
                s.rad = token(16);
                return FurariServer.obj("rad", s.rad);
            case "ENBW010101030": {
                byte[] cbi = unb64(p(in, "cbi")), cps = unb64(p(in, "cps"));
                boolean ok = cps.length >= 26 && cps[5] == 0x5f && cps[6] == 0x4e && cbi.length > 0
                        && Arrays.equals(cbi, Arrays.copyOfRange(cps, 10, 26)) && unb64(p(in, "cpk")).length > 0;
                out.addProperty("shs", ok ? "00" : "27");
                out.addProperty("ms2", ok ? "" : "カード証明書が一致しません");
                if (ok) {
                    s.sky = new byte[32];
                    random.nextBytes(s.sky);
                    out.addProperty("sky", B64.encodeToString(s.sky));
                    out.addProperty("cik", B64.encodeToString(sign(cbi)));
                    out.addProperty("cvv", B64.encodeToString(faceKeyBlob()));
                }
                return out;
            }
            case "ENBW020101030":
                // MC11: jsd is the data to sign, AES-GCM with makeKey(rad, base64url(session id)).
                return result(s, out, in, s.rad.isEmpty() ? null : gcm(false, keySaltKey(s.rad, B64.encodeToString(s.id.getBytes(StandardCharsets.UTF_8))), unb64(p(in, "jsd"))));
            case "ENBW030101030":
            case "ENBW030101060":
            case "ENBW030101070":
                return result(s, out, in, unb64(p(in, "jsd")));
            case "ENBW010101041":
                // Pattern mode: jsd is encrypted with the card session key (sky); cms must be there too.
                if (s.sky == null || unb64(p(in, "cms")).length == 0) return result(s, out, in, null);
                return result(s, out, in, p(in, "jsd").isEmpty() ? null : gcm(false, skyKey(s.sky, s.id), unb64(p(in, "jsd"))));
            case "ENBW050101030":
            case "ENBW050101040": {
                byte[] basic = unb64(p(in, "basicDataBinaryEncoded"));
                boolean ok = faceSigned(basic, unb64(p(in, "mnBasicSignBinaryEncoded")));
                if (ok) {
                    kihon.put(s.user(), FurariServer.obj("smShimei", tag(basic, 0xDF22), "smJusho", tag(basic, 0xDF23),
                            "smSeinenYmd", tag(basic, 0xDF24), "smSeibetsu", tag(basic, 0xDF25)));
                }
                return checked(out, ok);
            }
            case "ENBW050101010":
            case "ENBW050101011":
                return checked(out, unb64(p(in, "cD1E1")).length > 0 && unb64(p(in, "cD1E7")).length > 0);
            case "ENBW050101020":
                return checked(out, unb64(p(in, "fsd")).length > 0 && unb64(p(in, "dss")).length > 0);
            case "ENBW060101020": {
                String ssb = p(in, "ssb");
                if (!ssb.equals("01") && !ssb.equals("02")) return null;
                Date now = new Date();
                String text = (ssb.equals("01") ? "同意申請" : "同意取消") + " " + s.p("sfn") + " 氏名:" + p(in, "smi") + " 住所:" + p(in, "jys")
                        + " 生年月日:" + p(in, "snn") + " 性別:" + p(in, "sbt") + " " + new SimpleDateFormat("yyyyMMddHHmmss").format(now);
                byte[] part2 = text.getBytes(StandardCharsets.UTF_8);
                s.form.entrySet().clear();
                s.form.addProperty("shinseishoType", ssb);
                s.form.addProperty("shinseishoPart1", B64.encodeToString(("ENINSHO-FORM-" + ssb).getBytes(StandardCharsets.UTF_8)));
                s.form.addProperty("shinseishoPart2", B64.encodeToString(part2));
                s.form.addProperty("shinseishoPart2Md", B64.encodeToString(EsApi.sha256(part2)));
                s.form.addProperty("shinseiDate", B64.encodeToString(new SimpleDateFormat("yyyyMMdd").format(now).getBytes(StandardCharsets.UTF_8)));
                s.form.addProperty("shinseiTime", new SimpleDateFormat("HHmmss").format(now));
                s.form.addProperty("serviceId", s.p("ric"));
                s.form.addProperty("serviceJigyoshaId", s.p("sfn"));
                s.form.addProperty("shimeiJohoTeikyoDoiCode", p(in, "smi"));
                s.form.addProperty("jushoJohoTeikyoDoiCode", p(in, "jys"));
                s.form.addProperty("seinenYmdJohoTeikyoDoiCode", p(in, "snn"));
                s.form.addProperty("seibetsuJohoTeikyoDoiCode", p(in, "sbt"));
                s.form.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
                return out;
            }
            case "ENBW060101030": {
                X509Certificate cert = cert(p(in, "jds"));
                boolean ok = s(s.form, "shinseishoType").equals(p(in, "ssb")) && s(s.form, "shinseishoPart1").equals(p(in, "sp1"))
                        && s(s.form, "shinseishoPart2").equals(p(in, "sp2")) && cert != null && verify(cert, unb64(p(in, "sp2")), unb64(p(in, "jdd")));
                if (ok) {
                    JsonObject a = s.form.deepCopy();
                    a.addProperty("riyoshaDoiShokaiUketsukeDateTime", B64.encodeToString(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes(StandardCharsets.UTF_8)));
                    agreements.put(s.user(), a);
                }
                out.addProperty("shs", ok ? "00" : "50");
                return out;
            }
            case "ENBW060101050": {
                s.confirmed = true;
                for (String k : new String[]{"smShimei", "smJusho", "smSeinenYmd", "smSeibetsu", "smKwShimei", "smKwJusho"}) out.addProperty(k, s(kihon.get(s.user()), k));
                out.addProperty("shs", "00");
                out.addProperty("signCertificateType", "1");
                out.addProperty("genkyoConfirmCode", "0");
                out.addProperty("yukoKigenGireType", "0");
                out.addProperty("genkyoConfirmDateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                out.addProperty("eub", "U" + token(6));
                out.addProperty("urd", s.p("ric"));
                return out;
            }
            case "ENBW060101060":
                out.addProperty("shs", s.confirmed ? "00" : "50");
                return out;
            case "ENBW060101070": {
                JsonObject a = agreements.get(s.user());
                out.addProperty("shs", a == null ? "01" : "00");
                out.addProperty("serviceId", a == null ? s.p("ric") : s(a, "serviceId"));
                out.addProperty("digitalCertificateType", "1");
                out.addProperty("riyoshaDoiShokaiUketsukeDateTime", a == null ? "" : s(a, "riyoshaDoiShokaiUketsukeDateTime"));
                out.addProperty("saishuShinseiDateTime", a == null ? "" : B64.encodeToString((new String(UNB64.decode(s(a, "shinseiDate")), StandardCharsets.UTF_8) + s(a, "shinseiTime")).getBytes(StandardCharsets.UTF_8)));
                out.addProperty("riyoshaDoiYukoKigen", a == null ? "" : B64.encodeToString("99991231".getBytes(StandardCharsets.UTF_8)));
                out.addProperty("shimeiJohoTeikyoDoiStatusCode", a == null ? "9" : s(a, "shimeiJohoTeikyoDoiCode"));
                out.addProperty("jushoJohoTeikyoDoiStatusCode", a == null ? "9" : s(a, "jushoJohoTeikyoDoiCode"));
                out.addProperty("seinenYmdJohoTeikyoDoiStatusCode", a == null ? "9" : s(a, "seinenYmdJohoTeikyoDoiCode"));
                out.addProperty("seibetsuJohoTeikyoDoiStatusCode", a == null ? "9" : s(a, "seibetsuJohoTeikyoDoiCode"));
                out.addProperty("riyoshaDoiTorikeshiTypeCode", a != null && s(a, "shinseishoType").equals("02") ? "1" : "0");
                out.addProperty("yukoKigenStatus", "0");
                return out;
            }
            default:
                return null;
        }
    }

    /** The send of the JPKI data (jds certificate, jdd signature) over the data to sign: shs "00" when it verifies. */
    private JsonObject result(Session s, JsonObject out, Map<String, List<String>> in, byte[] dataToSign) {
        X509Certificate cert = cert(p(in, "jds"));
        boolean ok = dataToSign != null && dataToSign.length > 0 && cert != null && verify(cert, dataToSign, unb64(p(in, "jdd")));
        out.addProperty("shs", ok ? "00" : "50");
        out.addProperty("ms1", ok ? "本人確認が完了しました" : "電子証明書または署名を確認できませんでした");
        out.addProperty("ms2", RYD);
        out.addProperty("ms3", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return out;
    }

    /** A check's receipt (eub), time (vtm) and result (krs "00" = checked). */
    private JsonObject checked(JsonObject out, boolean ok) {
        out.addProperty("eub", ok ? "U" + token(6) : "");
        out.addProperty("vtm", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        out.addProperty("krs", ok ? "00" : "01");
        return out;
    }

    /** The card's signed data (EF 0005): DF31 block at 5 (70 bytes, its bytes 38..70 = SHA-256 of basic), DF33 signature at 80. */
    private boolean faceSigned(byte[] basic, byte[] signed) {
        if (basic.length == 0 || signed.length < 336 || signed[5] != (byte) 0xDF || signed[6] != 0x31 || signed[75] != (byte) 0xDF || signed[76] != 0x33) return false;
        byte[] info = Arrays.copyOfRange(signed, 5, 75);
        try {
            Signature v = Signature.getInstance("SHA256withRSA");
            v.initVerify(faceIssuer().getPublic());
            v.update(info);
            return v.verify(Arrays.copyOfRange(signed, 80, 336)) && Arrays.equals(Arrays.copyOfRange(info, 38, 70), EsApi.sha256(basic));
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] sign(byte[] data) {
        try {
            Signature g = Signature.getInstance("SHA256withRSA");
            g.initSign(faceIssuer().getPrivate());
            g.update(data);
            return g.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The issuer's public key as CardCrypto.buildPublicKey reads it: exponent at 2..4, modulus at 9..264. */
    private byte[] faceKeyBlob() {
        RSAPublicKey k = (RSAPublicKey) faceIssuer().getPublic();
        byte[] e = k.getPublicExponent().toByteArray(), m = k.getModulus().toByteArray();
        ByteBuffer b = ByteBuffer.allocate(265);
        b.put(new byte[]{(byte) 0x82, 3});
        b.put(Arrays.copyOfRange(e, e.length - 3, e.length));
        b.put(new byte[]{(byte) 0x81, (byte) 0x82, 1, 0});
        b.put(Arrays.copyOfRange(m, m.length - 256, m.length));
        return b.array();
    }

    private KeyPair faceIssuer() {
        if (faceIssuer == null) {
            try {
                // The JDK's own providers: under Robolectric Conscrypt comes first, and its SHA1PRNG ignores the seed.
                SecureRandom seed = SecureRandom.getInstance("SHA1PRNG", "SUN");
                seed.setSeed(FACE_KEY_SEED.getBytes(StandardCharsets.UTF_8));
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                g.initialize(2048, seed);
                faceIssuer = g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return faceIssuer;
    }

    private static X509Certificate cert(String b64) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(unb64(b64)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The card signs a SHA-256 DigestInfo with the certificate's RSA key. */
    private static boolean verify(X509Certificate cert, byte[] data, byte[] signature) {
        try {
            Signature v = Signature.getInstance("SHA256with" + cert.getPublicKey().getAlgorithm());
            v.initVerify(cert.getPublicKey());
            v.update(data);
            return v.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** ConvertLogic's session key: the first half of SHA-256("YOUR_JNLP_SALT"). */
    private static Key jnlpKey() {
        return new SecretKeySpec(Arrays.copyOf(EsApi.sha256("YOUR_JNLP_SALT".getBytes()), 16), "AES");
    }

    /** ConvertLogic.makeKey(rad, nonce): the first half of SHA-256(rad + nonce + "YOUR_KEY_SALT"). */
    private static Key keySaltKey(String rad, String nonce) {
        return new SecretKeySpec(Arrays.copyOf(EsApi.sha256((rad + nonce + "YOUR_KEY_SALT").getBytes()), 16), "AES");
    }

    /** CardCrypto.deriveAesKey(sky, session id): the first half of SHA-256(base64url(sky) + id + its fixed text). */
    private static Key skyKey(byte[] sky, String sessionId) {
        return new SecretKeySpec(Arrays.copyOf(EsApi.sha256((B64.encodeToString(sky) + sessionId
                + "80ab98ee6e7d8f8a2a71df1bb245c101d82d11dca053").getBytes()), 16), "AES");
    }

    /** AES-GCM as the SDK lays it out: IV (12) | AAD, the time as 20 digits (20) | ciphertext and tag. Null if it fails. */
    private byte[] gcm(boolean encrypt, Key key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            if (encrypt) {
                byte[] iv = new byte[12];
                random.nextBytes(iv);
                byte[] aad = String.format("%020d", System.currentTimeMillis()).getBytes();
                c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                c.updateAAD(aad);
                byte[] enc = c.doFinal(data);
                return ByteBuffer.allocate(32 + enc.length).put(iv).put(aad).put(enc).array();
            }
            if (data.length <= 48) return null;
            c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
            c.updateAAD(Arrays.copyOfRange(data, 12, 32));
            return c.doFinal(Arrays.copyOfRange(data, 32, data.length));
        } catch (Exception e) {
            return null;
        }
    }

    /** The value of a two-byte tag in the card's basic data (FF20 { DF22 name, DF23 address, DF24 birth, DF25 sex }). */
    private static String tag(byte[] data, int tag) {
        for (int i = 0; i + 3 < data.length; i++) {
            if ((data[i] & 0xff) == tag >> 8 && (data[i + 1] & 0xff) == (tag & 0xff)) {
                int len = data[i + 2] & 0xff, at = i + 3;
                if (len == 0x81) len = data[at++] & 0xff;
                else if (len == 0x82) {
                    len = (data[at] & 0xff) << 8 | data[at + 1] & 0xff;
                    at += 2;
                }
                if (at + len <= data.length) return new String(data, at, len, StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static byte[] unb64(String s) {
        try {
            return UNB64.decode(s);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static String p(Map<String, List<String>> in, String name) {
        List<String> v = in.get(name);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return EsApi.hex(b);
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }
}
