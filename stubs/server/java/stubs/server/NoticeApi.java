/*
 * Stand-in for the app's backend server (the host behind R.string.url_lead), for tests and the
 * start command: push notifications (list, detail, popup, unread counts), geofences, error logs,
 * and the plain /web/ pages (the LINE page links the uuid's account).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.FurariServer.Api;
import stubs.server.FurariServer.ApiError;
import stubs.server.FurariServer.Call;
import stubs.server.Store.User;

import static stubs.server.FurariServer.obj;
import static stubs.server.Store.s;

class NoticeApi {

    static final int PAGE_SIZE = 5;

    static void register(Map<String, Api> r) {
        r.put("api/push_notification/get_push_notification_list", c -> {
            User u = c.user();
            String type = c.p("type").isEmpty() ? "1" : c.p("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : c.store.notifications) if (type.equals(s(n, "type"))) list.add(n);
            list.sort((a, b) -> s(b, "date").compareTo(s(a, "date")));
            int total = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = 1;
            try { page = Math.max(1, Integer.parseInt(c.p("page"))); } catch (NumberFormatException ignored) { }
            JsonArray messages = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
                JsonObject n = list.get(i);
                messages.add(obj("push_notification_record_id", s(n, "id"), "read_flag", u.readNotifications.contains(s(n, "id")) ? "1" : "0",
                        "subject", s(n, "subject"), "from", s(n, "from"), "formatted_date", s(n, "date"), "body", s(n, "body"), "image", s(n, "image")));
            }
            JsonObject o = obj("page", String.valueOf(page), "total_page", String.valueOf(total));
            o.add("messages", messages);
            return o;
        });
        r.put("api/push_notification/get_push_notification", c -> {
            User u = c.user();
            JsonObject n = c.store.notification(c.p("push_notification_record_id"));
            if (n == null) throw new ApiError("801", "お知らせが見つかりません");
            u.readNotifications.add(s(n, "id"));
            JsonObject o = obj("rally_id", s(n, "rally_id"), "read_flag", "1", "tel", s(n, "tel"), "url", s(n, "url"), "body", s(n, "body"),
                    "image", s(n, "image"), "body2", s(n, "body2"), "image2", s(n, "image2"));
            JsonArray children = new JsonArray();
            for (JsonObject ch : Store.objects(n, "children"))
                children.add(obj("image", s(ch, "image"), "introduce_rally_id", s(ch, "introduce_rally_id").isEmpty() ? "0" : s(ch, "introduce_rally_id"),
                        "body", s(ch, "body"), "body2", s(ch, "body2")));
            o.add("children", children);
            return o;
        });
        r.put("api/push_notification/get_popup_unread_push_notification", c -> {
            User u = c.user();
            List<JsonObject> popups = new ArrayList<>();
            for (JsonObject n : c.store.notifications)
                if ("1".equals(s(n, "popup")) && !u.readNotifications.contains(s(n, "id")) && !u.poppedNotifications.contains(s(n, "id"))) popups.add(n);
            popups.sort((a, b) -> s(a, "date").compareTo(s(b, "date")));
            if (popups.isEmpty()) return obj("unread_count", String.valueOf(unread(c.store, u, null)));
            JsonObject n = popups.get(0);
            u.poppedNotifications.add(s(n, "id"));
            u.readNotifications.add(s(n, "id"));
            return obj("unread_count", String.valueOf(unread(c.store, u, null)),
                    "next_push_notification_record_id", popups.size() > 1 ? s(popups.get(1), "id") : "",
                    "subject", s(n, "subject"), "from", s(n, "from"), "formatted_date", s(n, "date"), "body", s(n, "body"), "body2", s(n, "body2"),
                    "image", s(n, "image"), "image2", s(n, "image2"));
        });
        r.put("api/push_notification/get_unread_push_notification", c -> {
            User u = c.user();
            return obj("unread_count", String.valueOf(unread(c.store, u, null)), "unread_count_normal", String.valueOf(unread(c.store, u, "1")),
                    "unread_count_enquete", String.valueOf(unread(c.store, u, "2")));
        });
        r.put("api/push_notification/set_unread_push_notification_to_read", c -> {
            User u = c.user();
            for (JsonObject n : c.store.notifications) u.readNotifications.add(s(n, "id"));
            return new JsonObject();
        });

        r.put("api/geofence/get_geofence_list", c -> {
            double lat = RallyApi.parse(c.p("latitude")), lng = RallyApi.parse(c.p("longitude"));
            List<JsonObject> list = new ArrayList<>(c.store.geofences);
            if (!Double.isNaN(lat) && !Double.isNaN(lng))
                list.sort((a, b) -> Double.compare(Store.distance(lat, lng, Store.num(a, "latitude"), Store.num(a, "longitude")),
                        Store.distance(lat, lng, Store.num(b, "latitude"), Store.num(b, "longitude"))));
            JsonArray a = new JsonArray();
            for (JsonObject g : list) a.add(FurariServer.pick(g, "id", "title", "information", "latitude", "longitude", "range"));
            return a;
        });
        r.put("api/native/record_erro_log", c -> {
            c.store.errorLogs.add(c.p("error_code") + ": " + c.p("error_message"));
            return new JsonObject();
        });
    }

    /** Unread notifications of one type (null = all). */
    static int unread(Store store, User u, String type) {
        int n = 0;
        for (JsonObject o : store.notifications)
            if ((type == null || type.equals(s(o, "type"))) && !u.readNotifications.contains(s(o, "id"))) n++;
        return n;
    }

    // ---- /web/ pages ----

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String first(Map<String, List<String>> q, String... names) {
        for (String n : names) if (q.containsKey(n) && !q.get(n).isEmpty()) return q.get(n).get(0);
        return "";
    }

    /** A plain page for any web/*.html; the LINE page links the uuid's account. Null for other paths. */
    static String page(FurariServer server, String name, Map<String, List<String>> q) {
        if (!name.endsWith(".html")) return null;
        String base = name.substring(0, name.length() - 5);
        Store store = server.store;
        switch (base) {
            case "line":
                return linePage(store, q);
            case "stamp_history": {
                User u = null;
                for (List<String> values : q.values()) {
                    for (String v : values) {
                        Store.Session s = store.sessions.get(v);
                        if (u == null && s != null && s.loggedIn) u = store.usersByUuid.get(s.uuid);
                        if (u == null) u = store.usersByTerminal.get(v);
                    }
                }
                String rallyId = first(q, "rally_id", "rally");
                StringBuilder b = new StringBuilder("<ul>");
                if (u != null) for (Store.Stamp st : u.stamps)
                    if (rallyId.isEmpty() || st.rallyId.equals(rallyId))
                        b.append("<li>").append(esc(Store.date(st.date) + " " + s(store.checkpoint(st.checkpointId), "name"))).append("</li>");
                return html("スタンプ履歴", b.append("</ul>").toString());
            }
            default:
                return html("ふらり " + base, "<p>" + esc(base) + " のページです（ふらり サーバの代替）。</p>");
        }
    }

    /**
     * url_line with the device uuid: marks the uuid's account as LINE-linked, so that
     * check_register_user_id answers register_status "0". With line_user=&lt;id&gt; of an existing
     * account, the uuid is handed over to that account.
     */
    private static String linePage(Store store, Map<String, List<String>> q) {
        String uuid = first(q, "uuid", "unique_user_id", "id");
        if (uuid.isEmpty() && q.size() == 1) uuid = q.keySet().iterator().next();
        User u = store.usersByUuid.get(uuid);
        if (u == null) return html("LINE連携", "<p>ユーザが見つかりません。</p>");
        String lineUser = first(q, "line_user");
        if (!lineUser.isEmpty()) {
            for (User other : new ArrayList<>(store.users)) {
                if (other != u && lineUser.equals(other.lineId)) {
                    store.repoint(u, other);
                    return html("LINE連携", "<p>LINEアカウントのデータを引き継ぎました。アプリに戻って「認証」を押してください。</p>");
                }
            }
            u.lineId = lineUser;
        } else if (u.lineId.isEmpty()) {
            u.lineId = "LINE-" + uuid;
        }
        return html("LINE連携", "<p>LINE連携が完了しました。アプリに戻って「認証」を押してください。</p>");
    }
}
