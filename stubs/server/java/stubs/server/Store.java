/*
 * Stand-in for the app's backend server (the host behind R.string.url_lead), for tests and the
 * start command: the in-memory state, seeded from stubs/server/data.json.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Catalog (read-only, from the data file) and users, sessions and their progress. */
public class Store {

    public static class Session {
        public String id, uuid, secret;
        public boolean loggedIn;
    }

    public static class Join {
        public Date date = new Date();
        public String push = "1";
        public int loop = 1;
    }

    public static class Stamp {
        public String rallyId, checkpointId;
        public int loop;
        public Date date = new Date();
    }

    public static class UserBenefit {
        public int id;
        public String rallyBenefitId, rallyId;
        public int loop;
        public String usedDate = "", usedCheckpoint = "";
        public String raffleFlag = "0", prizeName = "", lottery = "", usedRaffle = "0";
        public Date date = new Date();
    }

    public static class PointEntry {
        public String description, point, date;
    }

    public static class User {
        public String uuid = "", nickname = "", sex = "0", age = "";
        public String birthYear = "", birthMonth = "", birthDay = "", prefectureId = "0", hiddenFlag = "0";
        public String mail = "", password = "", lineId = "", invitationCode = "", usedInvitation = "";
        public String pushToken = "", appIcon = "0", lastTier = "0", pgSpm = "";
        public int points;
        public final Map<String, Join> joins = new LinkedHashMap<>();
        public final Set<String> unlocked = new HashSet<>();
        public final Set<String> privacy = new HashSet<>();
        public final List<Stamp> stamps = new ArrayList<>();
        public final List<UserBenefit> benefits = new ArrayList<>();
        public final List<PointEntry> pointHistory = new ArrayList<>();
        public final List<JsonObject> pointGifts = new ArrayList<>();
        public final Set<String> answeredEnquetes = new HashSet<>();
        public final Set<String> readNotifications = new HashSet<>();
        public final Set<String> poppedNotifications = new HashSet<>();
        public final Map<String, Integer> couponUses = new HashMap<>();
        public final Map<String, String> nativePaths = new HashMap<>();
        public final Set<String> viewedRallies = new HashSet<>();
    }

    // Catalog
    public final JsonObject data;
    public final List<JsonObject> prefectures, rallies, checkpoints, notifications, geofences, pointBenefits;

    // State
    public final Map<String, User> usersByUuid = new HashMap<>();
    public final Map<String, User> usersByTerminal = new HashMap<>();
    /** Terminal id → the uuid that device registered or logged in with (login_start by terminal_id). */
    public final Map<String, String> terminalUuids = new HashMap<>();
    /** uuid → the device's public key (PEM), from register_user_id / change_public_key. */
    public final Map<String, String> keys = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Set<String> expiredSessions = new HashSet<>();
    public final List<User> users = new ArrayList<>();
    public final List<String> errorLogs = new ArrayList<>();
    public final List<String> pgLogs = new ArrayList<>();
    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    public Store(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        prefectures = list("prefectures");
        rallies = list("rallies");
        checkpoints = list("checkpoints");
        notifications = list("notifications");
        geofences = list("geofences");
        pointBenefits = list("point_benefits");
        for (JsonObject u : list("users")) seedUser(u);
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        if (data.has(key)) for (JsonElement e : data.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private void seedUser(JsonObject u) {
        User user = newUser(s(u, "uuid"));
        user.nickname = s(u, "nickname");
        user.mail = s(u, "mail");
        user.password = s(u, "password");
        user.lineId = s(u, "line_id");
        if (!s(u, "invitation_code").isEmpty()) user.invitationCode = s(u, "invitation_code");
        if (!s(u, "prefecture_id").isEmpty()) user.prefectureId = s(u, "prefecture_id");
        if (!s(u, "sex").isEmpty()) user.sex = s(u, "sex");
        user.birthYear = s(u, "birth_year");
        user.birthMonth = s(u, "birth_month");
        user.birthDay = s(u, "birth_date");
        if (!s(u, "furari_point").isEmpty()) addPoints(user, Integer.parseInt(s(u, "furari_point")), "初期ポイント");
        for (String r : strings(u, "joined")) user.joins.put(r, new Join());
        for (String c : strings(u, "stamps")) {
            Stamp st = new Stamp();
            st.checkpointId = c;
            st.rallyId = s(checkpoint(c), "rally_id");
            st.loop = 1;
            user.stamps.add(st);
        }
    }

    // ---- lookups ----

    public static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    public static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (s(o, key).equals(value)) return o;
        return null;
    }

    public JsonObject rally(String id) { return find(rallies, "id", id); }

    public JsonObject checkpoint(String id) { return find(checkpoints, "id", id); }

    public JsonObject notification(String id) { return find(notifications, "id", id); }

    public JsonObject pointBenefit(String id) { return find(pointBenefits, "benefit_id", id); }

    public JsonObject checkpointByQr(String qr) { return qr.isEmpty() ? null : find(checkpoints, "qr", qr); }

    public JsonObject rallyBenefit(String rallyBenefitId) {
        for (JsonObject r : rallies) for (JsonObject b : objects(r, "benefits")) if (s(b, "rally_benefit_id").equals(rallyBenefitId)) return b;
        return null;
    }

    public String rallyOfBenefit(String rallyBenefitId) {
        for (JsonObject r : rallies) for (JsonObject b : objects(r, "benefits")) if (s(b, "rally_benefit_id").equals(rallyBenefitId)) return s(r, "id");
        return "";
    }

    public List<JsonObject> checkpointsOf(String rallyId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : checkpoints) if (s(c, "rally_id").equals(rallyId)) out.add(c);
        return out;
    }

    public List<JsonObject> children(String masterId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rallies) if (s(r, "master_id").equals(masterId) && !masterId.isEmpty()) out.add(r);
        return out;
    }

    public String prefectureName(String id) { return s(find(prefectures, "id", id), "name"); }

    public User userByMail(String mail) {
        for (User u : users) if (!mail.isEmpty() && mail.equalsIgnoreCase(u.mail)) return u;
        return null;
    }

    public User userByInvitation(String code) {
        for (User u : users) if (!code.isEmpty() && code.equals(u.invitationCode)) return u;
        return null;
    }

    // ---- users and sessions ----

    public User newUser(String uuid) {
        User u = new User();
        u.uuid = uuid;
        u.invitationCode = "F" + String.format("%06d", 100000 + random.nextInt(900000));
        usersByUuid.put(uuid, u);
        users.add(u);
        return u;
    }

    /** Points every uuid and terminal of one account at another (LINE or mail handover). */
    public void repoint(User from, User to) {
        if (from == to) return;
        for (Map.Entry<String, User> e : usersByUuid.entrySet()) if (e.getValue() == from) e.setValue(to);
        for (Map.Entry<String, User> e : usersByTerminal.entrySet()) if (e.getValue() == from) e.setValue(to);
        users.remove(from);
    }

    public void bindTerminal(String terminal, String uuid) {
        if (terminal.isEmpty() || !usersByUuid.containsKey(uuid)) return;
        usersByTerminal.put(terminal, usersByUuid.get(uuid));
        terminalUuids.put(terminal, uuid);
    }

    public void deleteUser(User u) {
        usersByUuid.values().removeIf(x -> x == u);
        usersByTerminal.values().removeIf(x -> x == u);
        sessions.values().removeIf(s -> usersByUuid.get(s.uuid) == null);
        users.remove(u);
    }

    public String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public int nextId() { return nextId++; }

    public int randomPercent() { return random.nextInt(100); }

    // ---- progress ----

    public Join join(User u, String rallyId) { return u.joins.get(rallyId); }

    public int loopOf(User u, String rallyId) {
        Join j = join(u, rallyId);
        return j == null ? 1 : j.loop;
    }

    public List<Stamp> stampsIn(User u, String rallyId, int loop) {
        List<Stamp> out = new ArrayList<>();
        for (Stamp st : u.stamps) if (st.rallyId.equals(rallyId) && st.loop == loop) out.add(st);
        return out;
    }

    public boolean stamped(User u, JsonObject cp) {
        String rallyId = s(cp, "rally_id");
        for (Stamp st : stampsIn(u, rallyId, loopOf(u, rallyId))) if (st.checkpointId.equals(s(cp, "id"))) return true;
        return false;
    }

    /** Stamps of this loop; for a master rally, the number of its completed child rallies. */
    public int stampedCount(User u, JsonObject rally) {
        String id = s(rally, "id");
        if ("1".equals(s(rally, "master_flag"))) {
            int n = 0;
            for (JsonObject child : children(id)) if (completed(u, child)) n++;
            return n;
        }
        return stampsIn(u, id, loopOf(u, id)).size();
    }

    /** All check-points stamped at least once (in any loop). */
    public boolean completed(User u, JsonObject rally) {
        List<JsonObject> cps = checkpointsOf(s(rally, "id"));
        if (cps.isEmpty()) return false;
        for (JsonObject cp : cps) {
            boolean found = false;
            for (Stamp st : u.stamps) if (st.checkpointId.equals(s(cp, "id"))) found = true;
            if (!found) return false;
        }
        return true;
    }

    public int unusedBenefitCount(User u) {
        int n = 0;
        for (UserBenefit b : u.benefits) if (b.usedDate.isEmpty()) n++;
        return n;
    }

    public UserBenefit userBenefit(User u, String id) {
        for (UserBenefit b : u.benefits) if (String.valueOf(b.id).equals(id)) return b;
        return null;
    }

    public UserBenefit grantBenefit(User u, String rallyId, String rallyBenefitId, int loop) {
        UserBenefit b = new UserBenefit();
        b.id = nextId();
        b.rallyId = rallyId;
        b.rallyBenefitId = rallyBenefitId;
        b.loop = loop;
        u.benefits.add(b);
        return b;
    }

    public void addPoints(User u, int points, String description) {
        u.points += points;
        PointEntry e = new PointEntry();
        e.description = description;
        e.point = (points >= 0 ? "+" : "") + points;
        e.date = date(new Date());
        u.pointHistory.add(0, e);
    }

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Metres walked between consecutive stamps (for the ranking's stamp-and-distance). */
    public double walked(User u) {
        double total = 0;
        JsonObject last = null;
        for (Stamp st : u.stamps) {
            JsonObject cp = checkpoint(st.checkpointId);
            if (cp == null) continue;
            if (last != null) total += distance(num(last, "latitude"), num(last, "longitude"), num(cp, "latitude"), num(cp, "longitude"));
            last = cp;
        }
        return total;
    }

    public static double num(JsonObject o, String key) {
        try { return Double.parseDouble(s(o, key)); } catch (NumberFormatException e) { return 0; }
    }

    /** "1" Diamond, "2" Gold, "3" Silver, "4" Bronze, "0" Regular, from the stamp count. */
    public String tier(User u) {
        int n = u.stamps.size();
        return n >= 20 ? "1" : n >= 10 ? "2" : n >= 5 ? "3" : n >= 1 ? "4" : "0";
    }

    public static String date(Date d) { return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(d); }

    public static String day(Date d) { return new SimpleDateFormat("yyyy/MM/dd").format(d); }

    public static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
}
