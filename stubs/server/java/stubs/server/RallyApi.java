/*
 * Stand-in for the app's backend server (the host behind R.string.url_lead), for tests and the
 * start command: rallies, check-points, coupons and stamping (QR, check-in by GPS, keyword,
 * touch-stamp token), stamp history and stamp cards.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.FurariServer.Api;
import stubs.server.FurariServer.ApiError;
import stubs.server.FurariServer.Call;
import stubs.server.Store.Join;
import stubs.server.Store.Stamp;
import stubs.server.Store.User;
import stubs.server.Store.UserBenefit;

import static stubs.server.FurariServer.obj;
import static stubs.server.FurariServer.pick;
import static stubs.server.Store.s;

class RallyApi {

    static final String[] POPUP_KEYS = {"add_popup_flag", "add_popup_button_name", "add_popup_image_flag", "add_popup_image_path", "add_popup_image_time",
            "add_popup_movie_flag", "add_popup_movie_path", "add_popup_movie_time", "add_popup_sound_flag", "add_popup_sound_path", "add_popup_sound_time",
            "add_popup_title", "add_popup_text"};
    static final String[] BANNER_KEYS = {"banner_image", "banner_url", "banner_position", "banner2_image", "banner2_url", "banner2_position",
            "banner3_image", "banner3_url", "banner3_position"};
    static final String[] CP_TEXT_KEYS = {"order_no", "rally_id", "id", "merchant_id", "name", "description", "address", "latitude", "longitude", "tel",
            "url", "business_hours", "holiday", "stamp_requirement", "benefit", "remarks", "stamp_method", "m3u8_file"};
    static final String[] CP_IMAGES = {"main_image", "map_image", "card_image", "stamp_image", "pin_image"};

    static void register(Map<String, Api> r) {
        r.put("api/rally/get_rally_list", RallyApi::rallyList);
        r.put("api/rally/get_participate_history", c -> {
            User u = c.user();
            JsonArray a = new JsonArray();
            for (Map.Entry<String, Join> e : u.joins.entrySet()) {
                JsonObject rally = c.store.rally(e.getKey());
                if (rally != null) a.add(obj("rally_id", e.getKey(), "rally_name", s(rally, "rally_name"), "area", s(rally, "area"),
                        "list_image", image(rally, "list_image"), "list_image_time", "1", "participate_date", Store.day(e.getValue().date)));
            }
            return a;
        });
        r.put("api/rally/get_rally_detail", RallyApi::rallyDetail);
        r.put("api/rally/participate_rally", c -> {
            User u = c.user();
            JsonObject rally = rally(c, c.p("rally_id"));
            String flag = totalFlag(c.store, u, rally);
            if (flag.equals("0") || flag.equals("99") || flag.equals("100")) throw new ApiError("303", "このラリーには現在参加できません");
            join(c.store, u, rally);
            return obj("popup_message", "「" + s(rally, "rally_name") + "」に参加しました");
        });
        r.put("api/rally/participate_secret_rally", c -> {
            User u = c.user();
            for (JsonObject sc : Store.objects(c.store.data, "secret_codes")) {
                if (s(sc, "secret_code").equals(c.p("secret_code").trim())) {
                    JsonObject rally = rally(c, s(sc, "rally_id"));
                    u.unlocked.add(s(rally, "id"));
                    join(c.store, u, rally);
                    return obj("rally_id", s(rally, "id"));
                }
            }
            throw new ApiError("401", "シークレットコードが正しくありません");
        });

        r.put("api/checkpoint/get_checkpoint_list", c -> checkpointList(c, false, false));
        r.put("api/checkpoint/get_checkpoint_list_from_gps", c -> checkpointList(c, true, false));
        r.put("api/checkpoint/get_checkpoint_list_from_gps_native", c -> checkpointList(c, true, true));
        r.put("api/checkpoint/get_checkpoint_detail", RallyApi::checkpointDetail);
        r.put("api/checkpoint/get_group_list", c -> {
            JsonObject rally = rally(c, c.p("rally_id"));
            if (Store.objects(rally, "groups").isEmpty()) return JsonNull.INSTANCE;
            JsonObject o = new JsonObject();
            o.add("groups", Store.array(Store.objects(rally, "groups")));
            return o;
        });
        r.put("api/checkpoint/get_checkpoint_for_map", c -> {
            User u = c.user();
            JsonArray a = new JsonArray();
            for (JsonObject cp : checkpointsFor(c.store, rally(c, c.p("rally_id"))))
                a.add(obj("stamped_flag", c.store.stamped(u, cp) ? "1" : "0", "order_no", s(cp, "order_no"), "name", s(cp, "name"),
                        "latitude", s(cp, "latitude"), "longitude", s(cp, "longitude")));
            JsonObject o = new JsonObject();
            o.add("checkpoints", a);
            return o;
        });
        r.put("api/checkpoint/get_share_info", c -> {
            JsonObject cp = checkpoint(c, c.p("checkpoint_id"));
            return obj("share_image_url", c.urlLead + image(cp, "main_image") + "_xhdpi.png",
                    "share_text", "「" + s(cp, "name") + "」でスタンプを集めました！ #ふらり");
        });
        r.put("api/checkpoint/save_native_file_path", c -> {
            checkpoint(c, c.p("id"));
            c.user().nativePaths.put(c.p("id"), c.p("path"));
            return obj("id", c.p("id"), "path", c.p("path"));
        });
        r.put("api/checkpoint/use_coupon_at_checkpoint", c -> {
            User u = c.user();
            JsonObject cp = checkpoint(c, c.p("checkpoint_id"));
            for (JsonObject coupon : Store.objects(cp, "coupons")) {
                if (!s(coupon, "coupon_id").equals(c.p("coupon_id"))) continue;
                String key = s(cp, "id") + ":" + s(coupon, "coupon_id");
                int used = u.couponUses.getOrDefault(key, 0);
                if (used >= couponCount(coupon)) throw new ApiError("901", "このクーポンは使用済みです");
                u.couponUses.put(key, used + 1);
                return new JsonObject();
            }
            throw new ApiError("902", "クーポンが見つかりません");
        });

        r.put("api/stamp/qr_validation", c -> {
            JsonObject cp = c.store.checkpointByQr(c.p("qr"));
            if (cp == null) throw new ApiError("618", "ふらりのQRコードではありません");
            return obj("checkpoint_id", s(cp, "id"), "stamp_image", image(cp, "stamp_image"), "stamp_image_time", "1");
        });
        r.put("api/stamp/stamping_rally_card", c -> {
            User u = c.user();
            JsonObject cp = checkpoint(c, c.p("checkpoint_id"));
            checkToken(cp, c.p("token"));
            return stamp(c, u, cp);
        });
        r.put("api/stamp/stamping_rally_card_keyword_stamp", c -> {
            User u = c.user();
            JsonObject cp = checkpoint(c, c.p("checkpoint_id"));
            checkAnswer(cp, c.p("answer"));
            return stamp(c, u, cp);
        });
        r.put("api/stamp/stamping_rally_card_qr", c -> {
            User u = c.user();
            JsonObject cp = checkpoint(c, c.p("checkpoint_id"));
            checkPosition(cp, c.p("latitude"), c.p("longitude"));
            return stamp(c, u, cp);
        });
        r.put("api/raly/get_stamp", RallyApi::getStamp);
        r.put("api/qr/qr_master", RallyApi::qrMaster);
        r.put("api/stamp/get_keyword_stamp_question", c -> {
            JsonObject kw = keyword(checkpoint(c, c.p("checkpoint_id")));
            JsonObject o = obj("type", s(kw, "type"), "image", s(kw, "image"), "image_time", s(kw, "image").isEmpty() ? "" : "1",
                    "description", s(kw, "description"), "url", s(kw, "url"));
            JsonArray selects = new JsonArray();
            for (String sel : Store.strings(kw, "selects")) selects.add(sel);
            o.add("selects", selects);
            return o;
        });
        r.put("api/stamp/get_stamp_history", c -> {
            User u = c.user();
            String rallyId = rally(c, c.p("rally_id")).get("id").getAsString();
            int loops = 1;
            for (Stamp st : u.stamps) if (st.rallyId.equals(rallyId)) loops = Math.max(loops, st.loop);
            JsonObject o = obj("loop_count", String.valueOf(loops));
            for (int i = 1; i <= loops; i++) {
                JsonArray a = new JsonArray();
                for (Stamp st : c.store.stampsIn(u, rallyId, i)) {
                    JsonObject cp = c.store.checkpoint(st.checkpointId);
                    a.add(obj("stamped_date", Store.date(st.date), "checkpoint_name", s(cp, "name"), "stamp_image", image(cp, "stamp_image"),
                            "stamp_image_time", "1", "stamp_url", ""));
                }
                o.add(String.valueOf(i), a);
            }
            return o;
        });
        r.put("api/stamp/get_stampcard", RallyApi::stampCard);
        r.put("api/stamp/get_master_rally_stampcard", RallyApi::masterStampCard);
    }

    // ---- helpers ----

    /** An image path from the catalog, or a generated one (the server answers any .png). */
    static String image(JsonObject o, String key) {
        if (!s(o, key).isEmpty()) return s(o, key);
        String kind = o.has("rally_name") ? "rally" : o.has("rally_benefit_id") ? "benefit" : "checkpoint";
        String id = o.has("rally_benefit_id") ? s(o, "rally_benefit_id") : s(o, "id");
        return "img/" + kind + "/" + id + "/" + key.replace("_image", "");
    }

    static JsonObject rally(Call c, String id) throws ApiError {
        JsonObject r = c.store.rally(id);
        if (r == null) throw new ApiError("304", "ラリーが見つかりません");
        return r;
    }

    static JsonObject checkpoint(Call c, String id) throws ApiError {
        JsonObject cp = c.store.checkpoint(id);
        if (cp == null) throw new ApiError("305", "チェックポイントが見つかりません");
        return cp;
    }

    private static int couponCount(JsonObject coupon) {
        return s(coupon, "count").isEmpty() ? 1 : Integer.parseInt(s(coupon, "count"));
    }

    static List<JsonObject> checkpointsFor(Store store, JsonObject rally) {
        if (!"1".equals(s(rally, "master_flag"))) return store.checkpointsOf(s(rally, "id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject child : store.children(s(rally, "id"))) out.addAll(store.checkpointsOf(s(child, "id")));
        return out;
    }

    static void join(Store store, User u, JsonObject rally) {
        u.joins.putIfAbsent(s(rally, "id"), new Join());
        JsonObject master = store.rally(s(rally, "master_id"));
        if (master != null) u.joins.putIfAbsent(s(master, "id"), new Join());
    }

    /** rally_total_flag: "0" not started, "1" join with confirm, "2" join with policy/form/SMS, "50" joined, "99" cannot join, "100" closed. */
    static String totalFlag(Store store, User u, JsonObject rally) {
        String condition = s(rally, "rally_condition_flag");
        if (condition.equals("1")) return "0";
        if (condition.equals("3") || condition.equals("4")) return "100";
        if (u.joins.containsKey(s(rally, "id"))) return "50";
        if ("1".equals(s(rally, "secret")) && !u.unlocked.contains(s(rally, "id"))) return "99";
        if ("1".equals(s(rally, "need_privacy_policy")) || "1".equals(s(rally, "need_sms_auth")) || !s(rally, "form_url").isEmpty()) return "2";
        return "1";
    }

    private static String maxCount(Store store, JsonObject rally) {
        if (!s(rally, "max_point_stampcard").isEmpty()) return s(rally, "max_point_stampcard");
        if ("1".equals(s(rally, "master_flag"))) return String.valueOf(store.children(s(rally, "id")).size());
        return String.valueOf(store.checkpointsOf(s(rally, "id")).size());
    }

    /** The check-point's explanation popup keys (add_popup_*), flags "0" where the catalog has none. */
    static JsonObject popup(JsonObject cp, JsonObject into) {
        for (String k : POPUP_KEYS) into.addProperty(k, s(cp, k).isEmpty() && k.endsWith("_flag") ? "0" : s(cp, k));
        return into;
    }

    // ---- rallies ----

    private static JsonObject rallyEntry(Store store, User u, JsonObject rally) {
        JsonObject o = pick(rally, "rally_condition_flag", "new_flag", "card_type", "id", "rally_name", "stamped_count_unit", "area",
                "formatted_period", "master_popup_title", "master_popup_text");
        boolean master = "1".equals(s(rally, "master_flag"));
        o.addProperty("master_flag", master ? "1" : "0");
        o.addProperty("participate_flag", u.joins.containsKey(s(rally, "id")) ? "4" : "0");
        o.addProperty("list_image", image(rally, "list_image"));
        o.addProperty("list_image_time", "1");
        o.addProperty("main_image", image(rally, "main_image"));
        o.addProperty("main_image_time", "1");
        o.addProperty("checkpoint_count", master ? String.valueOf(store.children(s(rally, "id")).size()) : String.valueOf(store.checkpointsOf(s(rally, "id")).size()));
        o.addProperty("stamped_count", String.valueOf(store.stampedCount(u, rally)));
        o.addProperty("point_system_flag", s(rally, "point_system_flag").isEmpty() ? "0" : s(rally, "point_system_flag"));
        o.addProperty("group_used_flag", s(rally, "group_used_flag").isEmpty() ? "0" : s(rally, "group_used_flag"));
        o.addProperty("recommend_flag", "0");
        o.addProperty("master_popup_image", master ? image(rally, "master_popup_image") : "");
        o.addProperty("master_popup_image_time", master ? "1" : "");
        return o;
    }

    private static JsonElement rallyList(Call c) throws ApiError {
        User u = c.user();
        String type = c.p("type");
        JsonArray a = new JsonArray();
        for (JsonObject rally : c.store.rallies) {
            String id = s(rally, "id");
            boolean show;
            if (type.equals("participated")) show = u.joins.containsKey(id);
            else if (type.equals("master")) show = !id.isEmpty() && s(rally, "master_id").equals(c.p("rally_id"))
                    && (!"1".equals(s(rally, "secret")) || u.unlocked.contains(id));
            else show = s(rally, "master_id").isEmpty() && (!"1".equals(s(rally, "secret")) || u.unlocked.contains(id));
            if (show) a.add(rallyEntry(c.store, u, rally));
        }
        return a;
    }

    private static JsonElement rallyDetail(Call c) throws ApiError {
        User u = c.user();
        JsonObject rally = rally(c, c.p("rally_id"));
        JsonObject o = pick(rally, "card_type", "id", "rally_name", "area", "description", "tel", "url", "formatted_period", "remarks",
                "participation_condition", "privacy_policy", "form_url", "master_description", "info_text", "info_url");
        for (String k : BANNER_KEYS) o.addProperty(k, s(rally, k));
        o.addProperty("need_sms_auth", "1".equals(s(rally, "need_sms_auth")) ? "1" : "0");
        o.addProperty("rally_total_flag", totalFlag(c.store, u, rally));
        o.addProperty("group_used_flag", s(rally, "group_used_flag").isEmpty() ? "0" : s(rally, "group_used_flag"));
        o.addProperty("main_image", image(rally, "main_image"));
        o.addProperty("main_image_time", "1");
        o.addProperty("privacy_policy_flag", "1".equals(s(rally, "need_privacy_policy")) && !u.privacy.contains(s(rally, "id")) ? "1" : "0");
        o.addProperty("pane_type", s(rally, "pane_type").isEmpty() ? "0" : s(rally, "pane_type"));
        o.addProperty("master_flag", "1".equals(s(rally, "master_flag")) ? "1" : "0");
        o.addProperty("child_flag", s(rally, "master_id").isEmpty() ? "0" : "1");
        o.addProperty("stamped_count", String.valueOf(c.store.stampedCount(u, rally)));
        o.addProperty("stamped_count_unit", s(rally, "stamped_count_unit"));
        JsonArray benefits = new JsonArray();
        for (JsonObject b : Store.objects(rally, "benefits"))
            benefits.add(obj("benefit_list_image", image(b, "benefit_list_image"), "benefit_list_image_time", "1",
                    "benefit_image", image(b, "benefit_image"), "benefit_image_time", "1",
                    "title", s(b, "title"), "need_point", s(b, "need_point"), "description", s(b, "description")));
        o.add("benefits", benefits);
        return o;
    }

    // ---- check-points ----

    static JsonObject checkpointEntry(Store store, User u, JsonObject cp) {
        JsonObject o = pick(cp, CP_TEXT_KEYS);
        for (String k : CP_IMAGES) {
            o.addProperty(k, image(cp, k));
            o.addProperty(k + "_time", "1");
        }
        o.addProperty("main2_image", s(cp, "main2_image"));
        o.addProperty("main2_image_time", s(cp, "main2_image").isEmpty() ? "" : "1");
        o.addProperty("m3u8_file_time", s(cp, "m3u8_file").isEmpty() ? "" : "1");
        o.addProperty("require_flag", s(cp, "require_flag").isEmpty() ? "0" : s(cp, "require_flag"));
        o.addProperty("digital_stamp_flag", "1".equals(s(cp, "digital_stamp_flag")) ? "1" : "0");
        o.addProperty("stamped_flag", store.stamped(u, cp) ? "1" : "0");
        o.addProperty("ignore_flag", "0");
        o.addProperty("main_image_count", "1");
        o.addProperty("native_file_path", u.nativePaths.getOrDefault(s(cp, "id"), ""));
        o.addProperty("point", s(cp, "point").isEmpty() ? "0" : s(cp, "point"));
        o.addProperty("no_count_flag", "0");
        String group = "";
        for (JsonObject g : Store.objects(store.rally(s(cp, "rally_id")), "groups")) if (s(g, "group_id").equals(s(cp, "group_id"))) group = s(g, "group_name");
        o.addProperty("group_name", group);
        List<JsonObject> coupons = Store.objects(cp, "coupons");
        JsonObject first = coupons.isEmpty() ? null : coupons.get(0);
        o.addProperty("coupon_flag", first == null ? "0" : "1");
        o.addProperty("coupon_name", s(first, "coupon_name"));
        o.addProperty("coupon_description", s(first, "coupon_description"));
        o.addProperty("coupon_image_url", first == null ? "" : "img/coupon/" + s(first, "coupon_id"));
        o.addProperty("coupon_image_time", first == null ? "" : "1");
        o.addProperty("coupon_formatted_validity_period", s(first, "coupon_formatted_validity_period"));
        o.addProperty("coupon_button_type", first != null && u.couponUses.getOrDefault(s(cp, "id") + ":" + s(first, "coupon_id"), 0) >= couponCount(first) ? "1" : "0");
        o.addProperty("period_over_flag", "0");
        popup(cp, o);
        for (String k : BANNER_KEYS) o.addProperty(k, s(cp, k));
        return o;
    }

    private static JsonElement checkpointList(Call c, boolean gps, boolean nativeMap) throws ApiError {
        User u = c.user();
        JsonObject rally = rally(c, c.p("rally_id"));
        String group = c.p("group_id"), search = c.p("search").trim();
        double lat = parse(c.p("latitude")), lng = parse(c.p("longitude"));
        List<JsonObject> cps = new ArrayList<>();
        for (JsonObject cp : checkpointsFor(c.store, rally)) {
            if (!group.isEmpty() && !group.equals(s(cp, "group_id"))) continue;
            if (!search.isEmpty() && !(s(cp, "name") + s(cp, "description") + s(cp, "address")).contains(search)) continue;
            if ("1".equals(c.p("benefit_use_flag")) && !"1".equals(s(cp, "benefit_use"))) continue;
            cps.add(cp);
        }
        boolean hasPosition = !Double.isNaN(lat) && !Double.isNaN(lng);
        if (gps && hasPosition) cps.sort((a, b) -> Double.compare(dist(a, lat, lng), dist(b, lat, lng)));
        JsonArray list = new JsonArray();
        for (JsonObject cp : cps) {
            JsonObject o = checkpointEntry(c.store, u, cp);
            if (gps) o.addProperty("distance", hasPosition ? String.format("%.1f", dist(cp, lat, lng) / 1000) : ""); // km: the app adds the unit
            list.add(o);
        }
        boolean joined = u.joins.containsKey(s(rally, "id"));
        boolean first = !u.viewedRallies.contains(s(rally, "id"));
        u.viewedRallies.add(s(rally, "id"));
        JsonObject o = obj("master_flag", "1".equals(s(rally, "master_flag")) ? "1" : "0",
                "point_system_flag", s(rally, "point_system_flag").isEmpty() ? "0" : s(rally, "point_system_flag"),
                "stamp_max_count", maxCount(c.store, rally), "stamped_count", String.valueOf(c.store.stampedCount(u, rally)),
                "stamped_count_unit", s(rally, "stamped_count_unit"), "first_view_flag", first ? "1" : "0",
                "participate_flag", joined ? "4" : "0", "rally_condition_flag", s(rally, "rally_condition_flag"), "card_type", s(rally, "card_type"));
        if (gps) o.addProperty("clustering_flag", "0");
        if (nativeMap) {
            o.add("checkpoints_map", list);
            o.add("checkpoints_list", list.deepCopy());
        } else {
            o.add("checkpoints", list);
        }
        return o;
    }

    private static JsonElement checkpointDetail(Call c) throws ApiError {
        User u = c.user();
        JsonObject cp = checkpoint(c, c.p("checkpoint_id"));
        JsonObject rally = c.store.rally(s(cp, "rally_id"));
        JsonObject o = checkpointEntry(c.store, u, cp);
        o.addProperty("point_system_flag", s(rally, "point_system_flag").isEmpty() ? "0" : s(rally, "point_system_flag"));
        o.addProperty("stamped_count_unit", s(rally, "stamped_count_unit"));
        o.addProperty("rally_condition_flag", s(rally, "rally_condition_flag"));
        o.addProperty("participate_flag", u.joins.containsKey(s(rally, "id")) ? "4" : "0");
        for (String k : new String[]{"info_title", "info_text", "info_url", "info_title2", "info_text2", "info_url2"}) o.addProperty(k, s(cp, k));
        for (int i = 1; i <= 5; i++) {
            for (String side : new String[]{"top", "bottom"}) {
                o.addProperty(side + "_extra_item_title_" + i, s(cp, side + "_extra_item_title_" + i));
                o.addProperty(side + "_extra_item_" + i, s(cp, side + "_extra_item_" + i));
            }
        }
        JsonArray coupons = new JsonArray();
        for (JsonObject coupon : Store.objects(cp, "coupons")) {
            int left = couponCount(coupon) - u.couponUses.getOrDefault(s(cp, "id") + ":" + s(coupon, "coupon_id"), 0);
            JsonObject k = pick(coupon, "coupon_id", "coupon_name", "coupon_description", "coupon_formatted_validity_period", "coupon_button_text");
            k.addProperty("coupon_used_flag", left <= 0 ? "1" : "0");
            k.addProperty("coupon_button_type", left <= 0 ? "1" : "0");
            k.addProperty("grayscale_flag", left <= 0 ? "1" : "0");
            k.addProperty("available_coupon_count", String.valueOf(Math.max(left, 0)));
            k.addProperty("coupon_image_url", "img/coupon/" + s(coupon, "coupon_id"));
            k.addProperty("coupon_image_time", "1");
            k.addProperty("coupon_popup_image_url", "img/coupon/" + s(coupon, "coupon_id") + "_popup");
            k.addProperty("coupon_popup_image_time", "1");
            coupons.add(k);
        }
        o.add("coupons", coupons);
        return o;
    }

    static double parse(String v) {
        try { return Double.parseDouble(v); } catch (NumberFormatException e) { return Double.NaN; }
    }

    private static double dist(JsonObject cp, double lat, double lng) {
        return Store.distance(lat, lng, Store.num(cp, "latitude"), Store.num(cp, "longitude"));
    }

    private static String format(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
    }

    // ---- stamping ----

    private static void checkToken(JsonObject cp, String token) throws ApiError {
        if (!"1".equals(s(cp, "digital_stamp_flag")) || token.isEmpty() || !Store.strings(cp, "tokens").contains(token))
            throw new ApiError("624", "電子スタンプを認証できませんでした");
    }

    private static JsonObject keyword(JsonObject cp) throws ApiError {
        if (cp.has("keyword") && cp.get("keyword").isJsonObject()) return cp.getAsJsonObject("keyword");
        throw new ApiError("625", "このチェックポイントにはキーワードがありません");
    }

    private static void checkAnswer(JsonObject cp, String answer) throws ApiError {
        JsonObject kw = keyword(cp);
        String expected = s(kw, "answer").trim();
        boolean ok = "text".equals(s(kw, "type")) ? expected.equalsIgnoreCase(answer.trim()) : expected.equals(answer.trim());
        if (!ok) throw new ApiError("626", "キーワードが違います");
    }

    private static void checkPosition(JsonObject cp, String latitude, String longitude) throws ApiError {
        double lat = parse(latitude), lng = parse(longitude);
        if (Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)) throw new ApiError("636", "位置情報を取得できません");
        double d = dist(cp, lat, lng);
        double range = s(cp, "range").isEmpty() ? 100 : Store.num(cp, "range");
        if (d > range) throw new ApiError("614", "チェックポイントから" + format(d) + "離れています。近くでもう一度お試しください。");
    }

    /** Grants every benefit of the rally whose need_point equals count (once per loop). */
    private static List<String> grant(Store store, User u, JsonObject rally, int count, int loop) {
        List<String> titles = new ArrayList<>();
        for (JsonObject b : Store.objects(rally, "benefits")) {
            if (!s(b, "need_point").equals(String.valueOf(count))) continue;
            boolean had = false;
            for (UserBenefit ub : u.benefits) if (ub.rallyBenefitId.equals(s(b, "rally_benefit_id")) && ub.loop == loop) had = true;
            if (had) continue;
            store.grantBenefit(u, s(rally, "id"), s(b, "rally_benefit_id"), loop);
            titles.add(s(b, "title"));
        }
        return titles;
    }

    /** Records the stamp and moves counts, benefits, points and loops; returns the common stamp reply. */
    static JsonObject stamp(Call c, User u, JsonObject cp) throws ApiError {
        Store store = c.store;
        JsonObject rally = store.rally(s(cp, "rally_id"));
        Join join = u.joins.get(s(rally, "id"));
        if (join == null) throw new ApiError("621", "このラリーに参加していません");
        if (!"2".equals(s(rally, "rally_condition_flag"))) throw new ApiError("622", "ラリーの開催期間外です");
        if (store.stamped(u, cp)) throw new ApiError("623", "このチェックポイントのスタンプは取得済みです");
        boolean completedBefore = store.completed(u, rally);
        Stamp st = new Stamp();
        st.rallyId = s(rally, "id");
        st.checkpointId = s(cp, "id");
        st.loop = join.loop;
        u.stamps.add(st);
        int points = s(cp, "point").isEmpty() ? 0 : Integer.parseInt(s(cp, "point"));
        if (points > 0) store.addPoints(u, points, s(rally, "rally_name") + "「" + s(cp, "name") + "」スタンプ獲得");
        int count = store.stampsIn(u, st.rallyId, join.loop).size();
        List<String> got = grant(store, u, rally, count, join.loop);
        JsonObject master = store.rally(s(rally, "master_id"));
        if (master != null && !completedBefore && store.completed(u, rally)) got.addAll(grant(store, u, master, store.stampedCount(u, master), 1));
        StringBuilder popup = new StringBuilder("「" + s(cp, "name") + "」のスタンプを獲得しました");
        if (points > 0) popup.append("（+").append(points).append("pt）");
        for (String t : got) popup.append("\n特典「").append(t).append("」を獲得しました");
        String reset = "";
        boolean all = count >= store.checkpointsOf(st.rallyId).size();
        if (all && "1".equals(s(rally, "loop"))) {
            join.loop++;
            reset = "全てのスタンプが揃いました。スタンプカードをリセットして" + join.loop + "周目を始めます。";
        }
        boolean enquete = all && rally.has("enquete") && !u.answeredEnquetes.contains(s(rally, "id"));
        JsonObject o = popup(cp, new JsonObject());
        o.addProperty("popup_message", popup.toString());
        o.addProperty("reset_message", reset);
        o.addProperty("m3u8_file", s(cp, "m3u8_file"));
        o.addProperty("m3u8_file_time", s(cp, "m3u8_file").isEmpty() ? "" : "1");
        o.addProperty("enquete_popup_flag", enquete ? "1" : "0");
        o.addProperty("rally_id", s(rally, "id"));
        o.addProperty("rally_name", s(rally, "rally_name"));
        return o;
    }

    private static JsonElement qrMaster(Call c) throws ApiError {
        User u = c.user();
        String qr = c.p("qr").trim();
        if (!c.p("users_benefit_id").isEmpty()) {
            // A benefit used by reading the QR code of a check-point where it can be used
            UserBenefit ub = BenefitApi.userBenefit(c, u, c.p("users_benefit_id"));
            JsonObject cp = c.store.checkpointByQr(qr);
            if (cp == null || !s(cp, "rally_id").equals(ub.rallyId)) throw new ApiError("618", "この特典には使えないQRコードです");
            BenefitApi.markUsed(ub, s(cp, "name"));
            return obj("popup_message", "特典を利用しました", "reset_message", "");
        }
        JsonObject cp = c.store.checkpointByQr(qr);
        if (cp != null) {
            JsonObject rally = c.store.rally(s(cp, "rally_id"));
            boolean other = !c.p("rally_id").isEmpty() && !c.p("rally_id").equals(s(rally, "id"));
            if (!u.joins.containsKey(s(rally, "id")) || other)
                return obj("move_rally_participated_flag", u.joins.containsKey(s(rally, "id")) ? "1" : "0", "checkpoint_name", "", "rally_match_flag", "0",
                        "move_rally_id", s(rally, "id"), "popup_message", "このQRコードは「" + s(rally, "rally_name") + "」のチェックポイントです");
            JsonObject o = stamp(c, u, cp);
            o.addProperty("move_rally_participated_flag", "1");
            o.addProperty("rally_match_flag", "1");
            o.addProperty("move_rally_id", s(rally, "id"));
            o.addProperty("move_rally_card_type", s(rally, "card_type"));
            o.addProperty("checkpoint_name", s(cp, "name"));
            o.addProperty("stamp_image", image(cp, "stamp_image"));
            o.addProperty("stamp_image_time", "1");
            return o;
        }
        for (JsonObject rq : Store.objects(c.store.data, "rally_qr_codes")) {
            if (!s(rq, "qr").equals(qr)) continue;
            JsonObject rally = rally(c, s(rq, "rally_id"));
            boolean joined = u.joins.containsKey(s(rally, "id"));
            if (!joined) join(c.store, u, rally);
            return obj("move_rally_participated_flag", joined ? "1" : "0", "checkpoint_name", "", "rally_match_flag", "0",
                    "move_rally_id", s(rally, "id"), "popup_message", joined ? "「" + s(rally, "rally_name") + "」に参加済みです" : "「" + s(rally, "rally_name") + "」に参加しました");
        }
        throw new ApiError("618", "ふらりのQRコードではありません");
    }

    /** The unused one-call variant: checks whichever of token, answer, QR or position was sent. */
    private static JsonElement getStamp(Call c) throws ApiError {
        User u = c.user();
        try {
            JsonObject cp = checkpoint(c, c.p("checkpoint_id"));
            if (!c.p("token").isEmpty()) checkToken(cp, c.p("token"));
            else if (!c.p("answer").isEmpty()) checkAnswer(cp, c.p("answer"));
            else if (!c.p("qr").isEmpty()) {
                if (!c.p("qr").equals(s(cp, "qr"))) throw new ApiError("618", "ふらりのQRコードではありません");
            } else checkPosition(cp, c.p("latitude"), c.p("longitude"));
            JsonObject o = stamp(c, u, cp);
            o.addProperty("code", "1");
            o.addProperty("message", "");
            o.addProperty("checkpoint_name", s(cp, "name"));
            return o;
        } catch (ApiError e) {
            return obj("code", "0", "message", e.getMessage());
        }
    }

    // ---- stamp cards ----

    private static JsonArray cardBenefits(JsonObject rally) {
        JsonArray benefits = new JsonArray();
        for (JsonObject b : Store.objects(rally, "benefits"))
            benefits.add(obj("benefit_image", image(b, "benefit_image"), "benefit_image_time", "1", "title", s(b, "title"),
                    "need_point", s(b, "need_point"), "description", s(b, "description")));
        return benefits;
    }

    private static JsonElement stampCard(Call c) throws ApiError {
        User u = c.user();
        JsonObject rally = rally(c, c.p("rally_id"));
        String id = s(rally, "id");
        List<Stamp> stamps = c.store.stampsIn(u, id, c.store.loopOf(u, id));
        JsonObject o = obj("rally_id", id, "max_point_stampcard", maxCount(c.store, rally), "stamp_count_unit", s(rally, "stamped_count_unit"),
                "stamp_count", String.valueOf(stamps.size()), "lp_url", "");
        JsonArray a = new JsonArray();
        for (Stamp st : stamps) {
            JsonObject cp = c.store.checkpoint(st.checkpointId);
            a.add(obj("grayscale_flag", "0", "stamped_month", new SimpleDateFormat("M").format(st.date), "stamped_day", new SimpleDateFormat("d").format(st.date),
                    "checkpoint_name", s(cp, "name"), "stamp_image", image(cp, "stamp_image"), "stamp_image_time", "1",
                    "m3u8_file", s(cp, "m3u8_file"), "m3u8_file_time", s(cp, "m3u8_file").isEmpty() ? "" : "1"));
        }
        o.add("stamps", a);
        o.add("benefits", cardBenefits(rally));
        return o;
    }

    private static JsonElement masterStampCard(Call c) throws ApiError {
        User u = c.user();
        JsonObject rally = rally(c, c.p("rally_id"));
        List<JsonObject> children = c.store.children(s(rally, "id"));
        JsonObject o = obj("rally_id", s(rally, "id"), "max_point_stampcard", String.valueOf(children.size()),
                "stamp_count_unit", s(rally, "stamped_count_unit"), "stamp_count", String.valueOf(c.store.stampedCount(u, rally)), "lp_url", "");
        JsonArray a = new JsonArray();
        for (JsonObject child : children) {
            boolean done = c.store.completed(u, child);
            String day = "";
            if (done) for (Stamp st : u.stamps) if (st.rallyId.equals(s(child, "id"))) day = new SimpleDateFormat("M/d").format(st.date);
            a.add(obj("grayscale_flag", done ? "0" : "1", "rally_name", s(child, "rally_name"), "stamp_image", image(child, "stamp_image"),
                    "stamp_image_time", "1", "rally_image", image(child, "list_image"), "rally_image_time", "1", "stamped_day", day));
        }
        o.add("stamps", a);
        o.add("benefits", cardBenefits(rally));
        return o;
    }
}
