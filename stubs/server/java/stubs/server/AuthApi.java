/*
 * Stand-in for the app's backend server (the host behind R.string.url_lead), for tests and the
 * start command: login challenge, registration, account (mail/LINE), profile, prefectures, my page.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;

import stubs.server.FurariServer.Api;
import stubs.server.FurariServer.ApiError;
import stubs.server.FurariServer.Call;
import stubs.server.Store.Session;
import stubs.server.Store.User;

import static stubs.server.FurariServer.obj;
import static stubs.server.Store.s;

class AuthApi {

    static void register(Map<String, Api> r) {
        r.put("api/auth/login_start", AuthApi::loginStart);
        r.put("api/auth/login", AuthApi::login);
        r.put("api/auth/register_user_id", AuthApi::registerUserId);
        r.put("api/auth/change_public_key", c -> {
            User u = c.store.usersByUuid.get(c.p("uniqe_user_id"));
            if (u == null) throw new ApiError("103", "不正なユーザです");
            publicKey(c.p("public_key"));
            c.store.keys.put(c.p("uniqe_user_id"), c.p("public_key"));
            c.store.bindTerminal(c.terminalId, c.p("uniqe_user_id"));
            return new JsonObject();
        });
        r.put("api/auth/check_register_user_id", c -> {
            User u = c.store.usersByUuid.get(c.p("unique_user_id"));
            boolean ok = u != null && !u.lineId.isEmpty();
            return obj("register_status", ok ? "0" : "1",
                    "status_message", ok ? "" : "LINE連携が確認できません。LINEで認証してからもう一度お試しください。",
                    "user_id", u == null ? "" : u.uuid);
        });
        r.put("api/auth/register_terminal_data", c -> {
            c.user().pushToken = c.p("push_token");
            return new JsonObject();
        });
        r.put("api/auth/check_invitation_code", c -> {
            // An unknown code is an error reply with the message the app shows as "存在しない招待コードです。"
            if (c.store.userByInvitation(c.p("invitation_code").trim()) == null) throw new ApiError("310", "furari招待コードのチェックが完了しました");
            return obj("available_flag", "1", "invalid_message", "");
        });
        r.put("api/auth/register_account", c -> {
            User u = c.user();
            mailAndPassword(c);
            User other = c.store.userByMail(c.p("mail"));
            if (other != null && other != u) throw new ApiError("202", "このメールアドレスは既に登録されています");
            u.mail = c.p("mail");
            u.password = c.p("password");
            return new JsonObject();
        });
        r.put("api/auth/data_transfer", c -> {
            User u = c.user();
            User account = c.store.userByMail(c.p("mail"));
            if (account == null || !account.password.equals(c.p("password"))) throw new ApiError("201", "メールアドレスまたはパスワードが正しくありません");
            c.store.repoint(u, account);
            return new JsonObject();
        });
        r.put("api/auth/reset_password", c -> {
            if (c.store.userByMail(c.p("mail")) == null) throw new ApiError("203", "登録されていないメールアドレスです");
            return obj("popup_message", "パスワード再設定用のメールを送信しました");
        });
        r.put("api/auth/change_password", c -> {
            User u = c.user();
            if (u.mail.isEmpty()) throw new ApiError("204", "メールアドレスが登録されていません");
            if (c.p("password").length() < 6) throw new ApiError("205", "パスワードは6文字以上で入力してください");
            u.password = c.p("password");
            return new JsonObject();
        });
        r.put("api/auth/change_registered_mail", c -> {
            User u = c.user();
            mailAndPassword(c);
            if (!u.password.isEmpty() && !u.password.equals(c.p("password"))) throw new ApiError("206", "パスワードが正しくありません");
            User other = c.store.userByMail(c.p("mail"));
            if (other != null && other != u) throw new ApiError("202", "このメールアドレスは既に登録されています");
            u.mail = c.p("mail");
            return new JsonObject();
        });
        r.put("api/auth/registered_mail_release", c -> {
            User u = c.user();
            u.mail = "";
            u.password = "";
            return new JsonObject();
        });
        r.put("api/auth/check_registered_mail", c -> {
            User u = c.user();
            return obj("mail", u.mail, "status", u.mail.isEmpty() ? "false" : "true", "line_status", u.lineId.isEmpty() ? "false" : "true");
        });
        r.put("api/auth/account_delete", c -> {
            c.store.deleteUser(c.user());
            return new JsonObject();
        });
        r.put("api/auth/logout", c -> {
            c.store.sessions.remove(c.sessionId);
            return new JsonObject();
        });

        r.put("api/user/save_user_profile", AuthApi::saveProfile);
        r.put("api/user/get_user_profile", c -> {
            User u = c.user();
            return obj("nickname", u.nickname, "sex", u.sex, "birth_year", u.birthYear, "birth_month", u.birthMonth, "birth_day", u.birthDay,
                    "prefecture_name", c.store.prefectureName(u.prefectureId), "prefecture_id", u.prefectureId,
                    "nickname_hidden_flag", u.hiddenFlag, "mail", u.mail);
        });
        r.put("api/user/get_app_initial_data", c -> {
            User u = c.user();
            String tier = c.store.tier(u);
            boolean changed = !tier.equals(u.lastTier);
            u.lastTier = tier;
            return obj("app_icon", u.appIcon, "available_app_icon", tier, "app_icon_change_flag", changed ? "true" : "false");
        });
        r.put("api/user/get_line_auth_url", c -> obj("url", "web/line.html?uuid=" + c.user().uuid));
        r.put("api/user/set_privacy_policy", c -> {
            c.user().privacy.add(c.p("rally_id"));
            return new JsonObject();
        });
        r.put("api/user/get_user_push_notification", c -> {
            User u = c.user();
            JsonArray a = new JsonArray();
            for (Map.Entry<String, Store.Join> e : u.joins.entrySet()) {
                JsonObject rally = c.store.rally(e.getKey());
                if (rally == null) continue;
                a.add(obj("rally_id", e.getKey(), "rally_name", s(rally, "rally_name"), "push_notification", "1".equals(e.getValue().push) ? "on" : "off",
                        "list_image", RallyApi.image(rally, "list_image"), "list_image_time", "1",
                        "participate_date", Store.day(e.getValue().date), "area", s(rally, "area")));
            }
            return a;
        });
        r.put("api/user/set_user_push_notification", c -> {
            Store.Join j = c.user().joins.get(c.p("rally_id"));
            if (j == null) throw new ApiError("302", "参加していないラリーです");
            // The app shows and sends the flag as "on"/"off" (PushNotificaitonSettingRecyclerAdapter).
            j.push = "on".equals(c.p("push_notification")) ? "1" : "0";
            return new JsonObject();
        });
        r.put("api/area/get_prefectures", c -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : c.store.prefectures) a.add(obj("id", s(p, "id"), "name", s(p, "name")));
            return a;
        });

        r.put("api/my_page/get_my_page_data", AuthApi::myPage);
        r.put("api/my_page/get_ranking_data", c -> {
            c.user();
            JsonObject o = new JsonObject();
            o.add("ranking", ranking(c.store));
            return o;
        });
        r.put("api/my_page/change_app_icon", c -> {
            c.user().appIcon = c.p("app_icon_id");
            return new JsonObject();
        });
    }

    // ---- login ----

    private static JsonElement loginStart(Call c) throws ApiError {
        if (!c.p("terminal_id").isEmpty() && c.p("unique_user_id").isEmpty()) {
            String uuid = c.store.terminalUuids.get(c.p("terminal_id"));
            if (uuid == null || !c.store.usersByUuid.containsKey(uuid)) throw new ApiError("103", "不正なユーザです");
            return obj("uniqe_user_id", uuid);
        }
        String uuid = c.p("unique_user_id");
        User u = c.store.usersByUuid.get(uuid);
        if (u == null) throw new ApiError("103", "不正なユーザです");
        Session s = new Session();
        s.id = c.store.token(16);
        s.uuid = uuid;
        s.secret = c.store.token(16);
        String encrypted;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(c.store.keys.getOrDefault(uuid, "")));
            encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(s.secret.getBytes(StandardCharsets.UTF_8)));
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError("102", "キーが一致しません");
        }
        c.store.sessions.put(s.id, s);
        c.top.put("session_id", s.id);
        return obj("encrypted", encrypted);
    }

    private static JsonElement login(Call c) throws ApiError {
        Session s = c.store.sessions.get(c.sessionId);
        if (s == null) throw new ApiError("103", "ログインを開始してください");
        if (!md5hex(s.secret.getBytes(StandardCharsets.UTF_8)).equals(c.p("hash"))) throw new ApiError("102", "キーが一致しません");
        s.loggedIn = true;
        c.store.bindTerminal(c.terminalId, s.uuid);
        return obj("login", "1");
    }

    private static JsonElement registerUserId(Call c) throws ApiError {
        String uuid = c.p("unique_user_id"), key = c.p("public_key");
        if (uuid.isEmpty()) throw new ApiError("103", "不正なユーザです");
        publicKey(key);
        User u = c.store.usersByUuid.get(uuid);
        String known = c.store.keys.get(uuid);
        if (u != null && known != null && !known.equals(key)) throw new ApiError("101", "ユーザIDが重複しています");
        if (u == null) u = c.store.newUser(uuid);
        c.store.keys.put(uuid, key);
        c.store.bindTerminal(c.terminalId, uuid);
        return new JsonObject();
    }

    /** The single-line PEM the app sends: -----BEGIN PUBLIC KEY-----\n&lt;base64 X.509&gt;\n-----END PUBLIC KEY----- */
    static PublicKey publicKey(String pem) throws ApiError {
        try {
            String b64 = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(b64)));
        } catch (Exception e) {
            throw new ApiError("102", "公開鍵が不正です");
        }
    }

    static String md5hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void mailAndPassword(Call c) throws ApiError {
        if (!c.p("mail").matches("[^@\\s]+@[^@\\s]+")) throw new ApiError("207", "メールアドレスの形式が正しくありません");
        if (c.p("password").length() < 6) throw new ApiError("205", "パスワードは6文字以上で入力してください");
    }

    // ---- profile ----

    private static JsonElement saveProfile(Call c) throws ApiError {
        User u = c.user();
        if (c.form.containsKey("age")) u.age = c.p("age");
        if (c.form.containsKey("sex")) u.sex = c.p("sex");
        if (c.form.containsKey("prefecture_id")) u.prefectureId = c.p("prefecture_id");
        if (c.form.containsKey("nickname")) u.nickname = c.p("nickname");
        if (c.form.containsKey("birth_year")) u.birthYear = c.p("birth_year");
        if (c.form.containsKey("birth_month")) u.birthMonth = c.p("birth_month");
        if (c.form.containsKey("birth_date")) u.birthDay = c.p("birth_date");
        if (c.form.containsKey("nickname_hidden_flag")) u.hiddenFlag = c.p("nickname_hidden_flag");
        String code = c.p("invite_code").trim();
        User inviter = c.store.userByInvitation(code);
        if (inviter != null && inviter != u && u.usedInvitation.isEmpty()) {
            int points = Integer.parseInt(s(c.store.data, "invitation_points").isEmpty() ? "100" : s(c.store.data, "invitation_points"));
            u.usedInvitation = code;
            c.store.addPoints(u, points, "招待コード入力特典");
            c.store.addPoints(inviter, points, "お友達招待特典");
        }
        return new JsonObject();
    }

    // ---- my page ----

    private static String stampAndDistance(Store store, User u) {
        return u.stamps.size() + "個 / " + String.format("%.1f", store.walked(u) / 1000) + "km";
    }

    private static List<User> ranked(Store store) {
        List<User> list = new ArrayList<>(store.users);
        list.sort((a, b) -> a.stamps.size() != b.stamps.size() ? b.stamps.size() - a.stamps.size() : Double.compare(store.walked(b), store.walked(a)));
        return list;
    }

    private static String nickname(User u) {
        return u.nickname.isEmpty() || "1".equals(u.hiddenFlag) ? "ゲスト" : u.nickname;
    }

    static JsonArray ranking(Store store) {
        JsonArray a = new JsonArray();
        List<User> list = ranked(store);
        for (int i = 0; i < list.size() && i < 10; i++) {
            User u = list.get(i);
            a.add(obj("rank", String.valueOf(i + 1), "rank_status", store.tier(u), "nickname", nickname(u),
                    "stamp_and_distance", stampAndDistance(store, u), "total_stamp_count", String.valueOf(u.stamps.size()),
                    "total_distance", String.format("%.1f", store.walked(u) / 1000)));
        }
        return a;
    }

    private static JsonElement myPage(Call c) throws ApiError {
        User u = c.user();
        Store store = c.store;
        String rank = String.valueOf(ranked(store).indexOf(u) + 1);
        JsonObject o = obj("app_icon", u.appIcon, "available_app_icon", store.tier(u), "nickname", u.nickname, "now_rank", rank,
                "rank_status", store.tier(u), "stamp_and_distance", stampAndDistance(store, u), "last_updated", Store.date(new Date()),
                "app_manual_url", c.urlLead + "web/method.html", "ranking_status_url", c.urlLead + "web/rank.html",
                "faq_url", c.urlLead + "web/faq.html",
                // My page opens contact_form_url + the app's url_contact string, which is a full URL itself (OthersFragment opens it as is)
                "contact_form_url", "",
                "agreement_url", c.urlLead + "web/terms.html", "privacy_policy_url", c.urlLead + "web/privacy.html",
                "line_auth_flag", u.lineId.isEmpty() ? "0" : "1", "line_auth_url", "web/line.html?uuid=" + u.uuid);
        o.add("ranking", ranking(store));
        JsonArray history = new JsonArray();
        history.add(obj("rank", rank, "rank_status", store.tier(u), "date", new java.text.SimpleDateFormat("yyyy/MM").format(new Date()),
                "stamp_and_distance", stampAndDistance(store, u), "total_stamp_count", String.valueOf(u.stamps.size()),
                "total_distance", String.format("%.1f", store.walked(u) / 1000)));
        o.add("ranking_history", history);
        return o;
    }
}
