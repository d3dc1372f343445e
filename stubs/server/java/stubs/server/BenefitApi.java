/*
 * Stand-in for the app's backend server (the host behind R.string.url_lead), for tests and the
 * start command: rally benefits (use, QR use, raffles, My Number card data) and furari points
 * (point benefits, enquetes, invitation code, history).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import stubs.server.FurariServer.Api;
import stubs.server.FurariServer.ApiError;
import stubs.server.FurariServer.Call;
import stubs.server.Store.User;
import stubs.server.Store.UserBenefit;

import static stubs.server.FurariServer.obj;
import static stubs.server.Store.s;

class BenefitApi {

    static void register(Map<String, Api> r) {
        r.put("api/benefit/get_having_benefit_count", c -> obj("count", String.valueOf(c.store.unusedBenefitCount(c.user()))));
        r.put("api/benefit/get_users_benefit_list2", BenefitApi::benefitList);
        r.put("api/benefit/get_users_benefit", BenefitApi::benefitDetail);
        r.put("api/benefit/use_benefit", c -> {
            UserBenefit ub = userBenefit(c, c.user(), c.p("users_benefit_id"));
            if (!ub.usedDate.isEmpty()) throw new ApiError("503", "この特典は利用済みです");
            String cpName = "";
            if (!c.p("checkpoint_id").isEmpty()) {
                JsonObject cp = RallyApi.checkpoint(c, c.p("checkpoint_id"));
                if (!s(cp, "rally_id").equals(ub.rallyId)) throw new ApiError("505", "このチェックポイントでは利用できません");
                cpName = s(cp, "name");
            }
            markUsed(ub, cpName);
            return obj("popup_message", "「" + s(c.store.rallyBenefit(ub.rallyBenefitId), "title") + "」を利用しました", "reset_message", "");
        });
        r.put("api/benefit/qr_check", c -> {
            UserBenefit ub = userBenefit(c, c.user(), c.p("users_benefit_id"));
            JsonObject cp = c.store.checkpointByQr(c.p("furari_qr").trim());
            if (cp == null || !s(cp, "rally_id").equals(ub.rallyId)) throw new ApiError("618", "この特典には使えないQRコードです");
            return obj("checkpoint_id", s(cp, "id"), "checkpoint_name", s(cp, "name"));
        });
        r.put("api/raffle/use_raffle", c -> {
            UserBenefit ub = userBenefit(c, c.user(), c.p("users_benefit_id"));
            if (!ub.usedDate.isEmpty()) throw new ApiError("503", "この特典は利用済みです");
            if (!"1".equals(ub.raffleFlag)) throw new ApiError("506", "当選していない特典です");
            JsonObject cp = c.store.checkpoint(c.p("checkpoint_id"));
            markUsed(ub, s(cp, "name"));
            return new JsonObject();
        });
        r.put("api/raffle/confirm_raffle", c -> {
            UserBenefit ub = userBenefit(c, c.user(), c.p("users_benefit_id"));
            if (!"0".equals(ub.raffleFlag)) throw new ApiError("504", "抽選は実施済みです");
            JsonObject prize = prize(c, ub, c.p("selected_prize_id"));
            return obj("popup_message", prize == null ? "抽選を行います。よろしいですか？" : "「" + s(prize, "name") + "」の抽選を行います。よろしいですか？");
        });
        r.put("api/raffle/execute_raffle", c -> {
            UserBenefit ub = userBenefit(c, c.user(), c.p("users_benefit_id"));
            if (!"0".equals(ub.raffleFlag)) throw new ApiError("504", "抽選は実施済みです");
            JsonObject raffle = raffle(c.store.rallyBenefit(ub.rallyBenefitId));
            if (raffle == null) throw new ApiError("507", "抽選のない特典です");
            JsonObject prize = prize(c, ub, c.p("selected_prize_id"));
            boolean won = c.store.randomPercent() < rate(raffle);
            ub.raffleFlag = won ? "1" : "3";
            ub.usedRaffle = "1";
            ub.prizeName = won && prize != null ? s(prize, "name") : "";
            ub.lottery = won ? String.format("No.%06d", 100000 + ub.id) : "";
            return obj("result_flag", won ? "1" : "0", "popup_message", won ? "当選しました！「" + ub.prizeName + "」" : "残念、はずれです");
        });
        r.put("api/mynumber/get_pg_data", c -> {
            User u = c.user();
            UserBenefit ub = userBenefit(c, u, c.p("users_benefit_id"));
            u.pgSpm = c.store.token(8);
            return obj("url", c.urlLead + EsApi.LOGIN, "sfn", "FURARI", "ric", "RIC" + ub.id, "ked", c.store.token(8),
                    "epr", "1", "itv", "300", "hav", AuthApi.md5hex((u.uuid + ub.id).getBytes()), "spm", u.pgSpm);
        });
        r.put("api/mynumber/regist_pg_log", c -> {
            c.user();
            c.store.pgLogs.add(c.p("spm"));
            return new JsonObject();
        });

        r.put("api/furari_point/get_furari_point_page_data", BenefitApi::pointPage);
        r.put("api/furari_point/drawing_furari_benefit", c -> {
            User u = c.user();
            JsonObject pb = c.store.pointBenefit(c.p("benefit_id"));
            if (pb == null) throw new ApiError("704", "特典が見つかりません");
            int need = Integer.parseInt(s(pb, "need_point"));
            if (u.points < need) throw new ApiError("701", "ポイントが足りません");
            c.store.addPoints(u, -need, "「" + s(pb, "title") + "」に応募");
            boolean won = c.store.randomPercent() < rate(pb);
            if (won) u.pointGifts.add(obj("users_benefit_id", String.valueOf(c.store.nextId()), "title", s(pb, "title"),
                    "form_url", s(pb, "form_url"), "validity_period", s(pb, "validity_period")));
            return obj("drawing_result", won ? "1" : "0", "popup_message", won ? "当選しました！「" + s(pb, "title") + "」" : "残念、はずれです");
        });
        r.put("api/furari_point/answer_furari_enquete", c -> {
            User u = c.user();
            JsonObject rally = RallyApi.rally(c, c.p("rally_id"));
            if (!rally.has("enquete")) throw new ApiError("702", "アンケートがありません");
            if (u.answeredEnquetes.contains(s(rally, "id"))) throw new ApiError("703", "アンケートは回答済みです");
            u.answeredEnquetes.add(s(rally, "id"));
            int points = Integer.parseInt(s(rally.getAsJsonObject("enquete"), "point"));
            c.store.addPoints(u, points, s(rally, "rally_name") + " アンケート回答");
            return obj("popup_message", "ご回答ありがとうございました。" + points + "ポイントを付与しました");
        });
        r.put("api/furari_point/get_invitation_code", c -> obj("invitation_code", c.user().invitationCode,
                "invitation_msg", "招待コードを入力したお友達とあなたに" + invitationPoints(c.store) + "ポイントをプレゼント"));
        r.put("api/furari_point/get_furari_users_benefits", c -> {
            JsonObject o = new JsonObject();
            o.add("users_benefits", Store.array(c.user().pointGifts));
            return o;
        });
        r.put("api/furari_point/get_furari_point_history", c -> {
            JsonObject o = new JsonObject();
            o.add("point_history", history(c.user()));
            return o;
        });
    }

    static String invitationPoints(Store store) {
        return s(store.data, "invitation_points").isEmpty() ? "100" : s(store.data, "invitation_points");
    }

    static UserBenefit userBenefit(Call c, User u, String id) throws ApiError {
        UserBenefit ub = c.store.userBenefit(u, id);
        if (ub == null) throw new ApiError("501", "特典が見つかりません");
        return ub;
    }

    static void markUsed(UserBenefit ub, String checkpointName) {
        ub.usedDate = Store.date(new Date());
        ub.usedCheckpoint = checkpointName;
    }

    private static JsonObject raffle(JsonObject benefit) {
        return benefit != null && benefit.has("raffle") && benefit.get("raffle").isJsonObject() ? benefit.getAsJsonObject("raffle") : null;
    }

    private static int rate(JsonObject o) {
        return s(o, "winning_rate").isEmpty() ? 50 : Integer.parseInt(s(o, "winning_rate"));
    }

    /** The chosen prize, or the first one. */
    private static JsonObject prize(Call c, UserBenefit ub, String id) {
        List<JsonObject> prizes = Store.objects(raffle(c.store.rallyBenefit(ub.rallyBenefitId)), "prizes");
        for (JsonObject p : prizes) if (s(p, "id").equals(id)) return p;
        return prizes.isEmpty() ? null : prizes.get(0);
    }

    /** button_type of an earned benefit: the catalog's type, moved on by raffle results and use. */
    private static String buttonType(JsonObject b, UserBenefit ub) {
        String type = s(b, "button_type").isEmpty() ? "1" : s(b, "button_type");
        if (ub == null) return "0";
        if (!ub.usedDate.isEmpty()) {
            switch (type) {
                case "1": return "2";
                case "3": case "18": return "5";
                case "9": case "13": return "10";
                case "16": case "17": case "21": case "22": return "15";
                default: return "14";
            }
        }
        if (type.equals("9")) return ub.raffleFlag.equals("1") ? "13" : ub.raffleFlag.equals("3") ? "7" : "9";
        return type;
    }

    private static JsonObject listEntry(JsonObject b, UserBenefit ub, int loop) {
        boolean used = ub != null && !ub.usedDate.isEmpty();
        return obj("rally_benefit_id", s(b, "rally_benefit_id"), "users_benefit_id", ub == null ? "0" : String.valueOf(ub.id), "limit_over_flag", "0",
                "loop_count", String.valueOf(ub == null ? loop : ub.loop), "raffle_winning_result_flag", ub == null ? "0" : ub.raffleFlag,
                "raffle_result_prize_name", ub == null ? "" : ub.prizeName, "used_raffle_flag", ub == null ? "0" : ub.usedRaffle,
                "used_flag", used ? "1" : "0", "title", s(b, "title"), "formatted_validity_period", s(b, "formatted_validity_period"),
                "formatted_used_date", used ? ub.usedDate.substring(0, 10) : "", "benefit_image", RallyApi.image(b, "benefit_image"),
                "benefit_image_time", "1", "label", s(b, "label"));
    }

    private static JsonElement benefitList(Call c) throws ApiError {
        User u = c.user();
        JsonArray a = new JsonArray();
        for (String rallyId : u.joins.keySet()) {
            JsonObject rally = c.store.rally(rallyId);
            List<JsonObject> catalog = Store.objects(rally, "benefits");
            if (catalog.isEmpty()) continue;
            int loop = c.store.loopOf(u, rallyId);
            JsonArray benefits = new JsonArray();
            int got = 0;
            for (UserBenefit ub : u.benefits) {
                if (!ub.rallyId.equals(rallyId)) continue;
                benefits.add(listEntry(c.store.rallyBenefit(ub.rallyBenefitId), ub, loop));
                got++;
            }
            for (JsonObject b : catalog) {
                boolean earned = false;
                for (UserBenefit ub : u.benefits) if (ub.rallyBenefitId.equals(s(b, "rally_benefit_id")) && ub.loop == loop) earned = true;
                if (!earned) benefits.add(listEntry(b, null, loop));
            }
            JsonObject o = obj("rally_id", rallyId, "rally_name", s(rally, "rally_name"), "all_benefit_count", String.valueOf(catalog.size()),
                    "got_benefit_count", String.valueOf(got));
            o.add("benefits", benefits);
            a.add(o);
        }
        return a;
    }

    private static JsonElement benefitDetail(Call c) throws ApiError {
        User u = c.user();
        String ubId = c.p("users_benefit_id");
        UserBenefit ub = ubId.isEmpty() || ubId.equals("0") ? null : userBenefit(c, u, ubId);
        String rbId = ub != null ? ub.rallyBenefitId : c.p("rally_benefit_id");
        JsonObject b = c.store.rallyBenefit(rbId);
        if (b == null) throw new ApiError("502", "特典が見つかりません");
        JsonObject rally = c.store.rally(c.store.rallyOfBenefit(rbId));
        boolean used = ub != null && !ub.usedDate.isEmpty();
        boolean won = ub != null && ub.raffleFlag.equals("1");
        JsonObject o = obj("rally_id", s(rally, "id"), "rally_name", s(rally, "rally_name"), "rally_benefit_id", rbId,
                "users_benefit_id", ub == null ? "0" : String.valueOf(ub.id),
                "benefit_image", RallyApi.image(b, "benefit_image"), "benefit_image_time", "1", "title", s(b, "title"),
                "raffle_result_title", won ? ub.prizeName : "", "description", s(b, "description"), "exchange_place", s(b, "exchange_place"),
                "formatted_validity_period", s(b, "formatted_validity_period"),
                "acquisition_conditions_message", ub == null ? "スタンプを" + s(b, "need_point") + s(rally, "stamped_count_unit") + "集めると獲得できます" : "",
                "used_flag", used ? "1" : "0", "benefit_type", s(b, "benefit_type"), "before_enquete_id", "", "answered_flag", "0",
                "checkpoint_use_flag", s(b, "checkpoint_use_flag").isEmpty() ? "0" : s(b, "checkpoint_use_flag"),
                "using_qr_flag", s(b, "using_qr_flag").isEmpty() ? "0" : s(b, "using_qr_flag"),
                "digital_incentive_url", s(b, "digital_incentive_url"), "form_url", s(b, "form_url"), "application_form_url", s(b, "application_form_url"),
                "formatted_used_datetime", used ? ub.usedDate : "", "used_checkpoint_name", used ? ub.usedCheckpoint : "",
                "lottery_number", ub == null ? "" : ub.lottery, "button_type", buttonType(b, ub),
                "button_message", used ? "利用済み" : ub == null ? "未獲得" : s(b, "button_message"),
                "photoframe_image", s(b, "photoframe_image"), "photoframe_image_time", s(b, "photoframe_image").isEmpty() ? "" : "1",
                "mynumber_term", s(b, "mynumber_term"), "mynumber_desc_url", s(b, "mynumber_desc_url"),
                "raffle_winning_result_flag", ub == null ? "0" : ub.raffleFlag,
                "raffle_after_image", won ? "img/prize/" + ub.prizeName.hashCode() : "", "raffle_after_image_url", "",
                "raffle_after_image_time", won ? "1" : "", "move_rally_id", s(b, "move_rally_id"));
        JsonObject raffle = raffle(b);
        if (raffle == null) {
            o.add("raffles", JsonNull.INSTANCE);
        } else {
            JsonObject r = obj("winning_format", s(raffle, "winning_format"), "prize_hidden_flag", s(raffle, "prize_hidden_flag"));
            JsonArray select = new JsonArray(), prizes = new JsonArray();
            for (JsonObject p : Store.objects(raffle, "prizes")) {
                select.add(obj("id", s(p, "id"), "name", s(p, "name")));
                prizes.add(obj("id", s(p, "id"), "name", s(p, "name"), "description", s(p, "description"), "image", s(p, "image"), "image_time", "1"));
            }
            r.add("select_list", select);
            r.add("prizes", prizes);
            o.add("raffles", r);
        }
        return o;
    }

    // ---- furari points ----

    private static JsonArray history(User u) {
        JsonArray a = new JsonArray();
        for (Store.PointEntry e : u.pointHistory) a.add(obj("description", e.description, "point", e.point, "date", e.date));
        return a;
    }

    private static JsonElement pointPage(Call c) throws ApiError {
        User u = c.user();
        boolean line = !u.lineId.isEmpty();
        JsonObject o = obj("furari_point", String.valueOf(u.points), "lost_point_and_day", "",
                "furari_point_how_to_get_url", c.urlLead + "web/point_howto.html", "furari_point_agreement_url", c.urlLead + "web/point_terms.html",
                "line_auth_flag", line ? "1" : "0", "line_auth_message", line ? "" : "LINE連携するとポイント特典に応募できます");
        JsonArray benefits = new JsonArray();
        for (JsonObject pb : c.store.pointBenefits)
            benefits.add(obj("benefit_id", s(pb, "benefit_id"), "point", s(pb, "point"), "need_point", s(pb, "need_point"),
                    "benefit_image", "img/point_benefit/" + s(pb, "benefit_id"), "title", s(pb, "title"), "description", s(pb, "description"),
                    "button_text", s(pb, "button_text"), "grayscale_flag", u.points < Integer.parseInt(s(pb, "need_point")) ? "1" : "0",
                    "form_url", s(pb, "form_url")));
        o.add("benefits", benefits);
        JsonArray enquetes = new JsonArray();
        for (String rallyId : u.joins.keySet()) {
            JsonObject rally = c.store.rally(rallyId);
            if (rally == null || !rally.has("enquete") || u.answeredEnquetes.contains(rallyId)) continue;
            JsonObject e = rally.getAsJsonObject("enquete");
            enquetes.add(obj("rally_id", rallyId, "enquete_id", s(e, "enquete_id"), "enquete_type", s(e, "enquete_type"),
                    "rally_name", s(rally, "rally_name"), "enquete_url", c.urlLead + s(e, "enquete_url"), "validity_period", s(e, "validity_period")));
        }
        o.add("enquetes", enquetes);
        o.add("users_benefits", Store.array(u.pointGifts));
        o.add("point_history", history(u));
        return o;
    }
}
