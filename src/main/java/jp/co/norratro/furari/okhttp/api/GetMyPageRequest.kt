/*
 * Fetches the my-page data with an empty POST form and turns the reply's "result" object into one
 * MyPageModel, which it hands to onSuccess. Everything starts in init: building the object passes
 * the endpoint, the form and a listener to Request. The listener copies most fields as raw
 * strings. It maps the rank-status and icon codes through two code tables. It also builds two
 * RankingModel lists with ranking and history, and both lists colour their rows by index through
 * isBackColor. A missing key or a wrong JSON type throws JSONException, and then the model is
 * never delivered.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.MyPageModel
import jp.co.norratro.furari.recyclerview.model.RankingModel
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 【マイページ画面】外部接続処理
 *
 */
// 文言定義
private val API = "api/my_page/get_my_page_data" // マイページデータ

// 受取
private val GET_RESULT = "result" // 結果
/**
 * Passed on as the raw string, unlike the available_app_icon value below, which is mapped to a
 * tier name.
 */
private val GET_FLAG_ICON = "app_icon" // アプリアイコン種別フラグ
/**
 * Read as a tier code by iconTierName, not as a true/false flag.
 */
private val GET_FLAG_ICON_CHANGE = "available_app_icon" // アプリアイコン切替フラグ
/**
 * Reused as the per-entry key inside the ranking array, not only for the top-level nickname.
 */
private val GET_NAME = "nickname" // ユーザニックネーム
private val GET_RANK = "now_rank" // 現在の順位
/**
 * Read both at top level and inside every ranking and history entry; each time rankStatusName
 * turns it into a display name.
 */
private val GET_STATU = "rank_status" // あなたのランクステータス
/**
 * Also read per entry as the row score; the combined text comes from the server as is.
 */
private val GET_STAMP_AND_KM = "stamp_and_distance" // スタンプ数-走行距離
private val GET_TIME = "last_updated" // 最終更新日時
private val GET_URL_APP = "app_manual_url" // アプリ機能説明URL
private val GET_URL_RANK = "ranking_status_url" // ランクステータス説明URL
private val GET_URL_QUESTTION = "faq_url" // よくある質問URL
private val GET_URL_CONTACT = "contact_form_url" // お問合せURL
private val GET_URL_TERMS = "agreement_url" // ゆらり利用規約URL
private val GET_URL_POLICY = "privacy_policy_url" // プライバシーポリシーURL
/**
 * Only the exact string "1" counts as linked in isStatuLine; any other value, such as "0" or
 * "true", gives false.
 */
private val GET_FLAG_LINE = "line_auth_flag" // LINE連携フラグ(連携済…1)
private val GET_URL_LINE = "line_auth_url" // LINE連携URL
private val GET_LIST_RANKING = "ranking" // ランキングデータ
private val GET_LIST_HISTORY = "ranking_history" // ランキング履歴データ

// ランキングデータ
private val GET_RANKING = "rank" // 順位
/**
 * Read only by history, which puts a date where ranking puts a nickname.
 */
private val GET_DAY = "date" // 日付
private val GET_POINT = "total_stamp_count" // 合計スタンプ数(ポイント)
private val GET_KM = "total_distance" // 合計走行距離

/**
 * The context is handed to Request unchanged and may be null; onSuccess receives the finished
 * model.
 */
class GetMyPageRequest(
        private val onSuccess: (MyPageModel) -> Unit,
        context: Context?
) {

    /**
     * POSTのFormBodyの作成
     */
    private fun post(): FormBody {
        // No parameters are sent; the endpoint is called with an empty form.
        return FormBody.Builder()
                .build()
    }

    /**
     * Constructor properties are set before init runs, so onSuccess is ready when the listener is
     * created and no further call on this object is needed.
     */
    init {
        Request(context, API, post(), object : Request.Listener {
            @Throws(JSONException::class)
            override fun onSuccess(response: JSONObject) {
                // The reply must hold a "result" object; if it does not, getJSONObject throws
                // before any model is built.
                val handler = response.getJSONObject(GET_RESULT)
                println(response.toString(4))
                // flagLine reads line_auth_flag.
                onSuccess (
                        MyPageModel (
                                appIcon = handler.getString(GET_FLAG_ICON), // アイコン表示
                                appIconEnable = iconTierName(handler, GET_FLAG_ICON_CHANGE), // アイコン切替
                                name = handler.getString(GET_NAME), // ニックネーム
                                rank = handler.getString(GET_RANK), // 順位
                                statu = rankStatusName(handler, GET_STATU), // ランキングステータス
                                pointAndKm = handler.getString(GET_STAMP_AND_KM), // スタンプ数、走行距離
                                time = handler.getString(GET_TIME), // 最終日付
                                urlApp = handler.getString(GET_URL_APP), // 説明URL
                                urlRank = handler.getString(GET_URL_RANK), // ランクステータス(URL)
                                urlQuestion = handler.getString(GET_URL_QUESTTION), // よくある質問URL
                                urlContact = handler.getString(GET_URL_CONTACT), // お問合せURL
                                urlTerms = handler.getString(GET_URL_TERMS), // ゆらり利用規約URL
                                urlPolicy = handler.getString(GET_URL_POLICY), // プライバシーポリシーURL
                                flagLine = isStatuLine(handler, GET_FLAG_LINE), // LINE表示
                                listRanking = ranking(handler, GET_LIST_RANKING), // ランキングリスト
                                listHistory = history(handler, GET_LIST_HISTORY) // ランキング履歴リスト
                        )
                )
            }
        })
    }

    /**
     * ランキングリスト変換
     */
    @Throws(JSONException::class)
    private fun ranking(json: JSONObject, key: String): MutableList<RankingModel> {
        // Entries are mapped in array order, and each index also picks the row colour; an empty
        // array gives an empty list.
        val rankingList = ArrayList<RankingModel>()
        val jsonArray: JSONArray = json.getJSONArray(key)
        val jsonArrayLength = jsonArray.length()
        var posi = 0
        while (posi < jsonArrayLength) {
            // Each element must be a JSON object, or getJSONObject throws and the whole conversion
            // stops.
            val resultHandler = jsonArray.getJSONObject(posi)// ハンドラーの生成
            // 変換
            val backColor = isBackColor(posi)
            val rank = resultHandler.getString(GET_RANKING) // 順位
            val rand = rankStatusName(resultHandler, GET_STATU) // ランク
            val name = resultHandler.getString(GET_NAME) // ニックネーム
            // The score shown is this server-made string; total_stamp_count and total_distance are
            // not read here.
            val statusKm = resultHandler.getString(GET_STAMP_AND_KM) // スタンプ数-走行距離
            // リストへ追加
            rankingList.add(
                    RankingModel (
                            backCorlor = backColor, // 背景色
                            number = rank, // 順位
                            statu = rand, // ランク
                            name = name, // ニックネーム
                            score = statusKm // スタンプ数-走行距離
                    )
            )
            posi++
        }
        return rankingList
    }

    /**
     * ランキング履歴リスト変換
     */
    @Throws(JSONException::class)
    private fun history(json: JSONObject, key: String): MutableList<RankingModel> {
        // Same loop as ranking, but each row gets a date in day instead of a nickname in name.
        val rankingList = ArrayList<RankingModel>()
        val jsonArray: JSONArray = json.getJSONArray(key)
        val jsonArrayLength = jsonArray.length()
        var posi = 0
        while (posi < jsonArrayLength) {
            val resultHandler = jsonArray.getJSONObject(posi)// ハンドラーの生成
            // 変換
            val backColor = isBackColor(posi)
            val rank = resultHandler.getString(GET_RANKING) // 順位
            val rand = rankStatusName(resultHandler, GET_STATU) // ランク
            // A history entry without "date" throws JSONException, which aborts the whole my-page
            // result.
            val date = resultHandler.getString(GET_DAY) // 日付
            val statusKm = resultHandler.getString(GET_STAMP_AND_KM) // スタンプ数-走行距離
            // リストへ追加
            rankingList.add(
                    RankingModel (
                            backCorlor = backColor, // 背景色
                            number = rank, // 順位
                            statu = rand, // ランク
                            day = date, // 日付
                            score = statusKm // スタンプ数-走行距離
                    )
            )
            posi++
        }
        return rankingList
    }

    /**
     * ランキング背景色設定
     */
    private fun isBackColor(posi: Int): Int {
        // Even indexes get color20 and odd ones color21; for example, three rows come out as
        // color20, color21, color20.
        return if (posi % 2 == 0) {
            R.color.color20
        } else{
            R.color.color21
        }
    }

    /**
     * ランクステータス名変換
     */
    @Throws(JSONException::class)
    private fun rankStatusName(json: JSONObject, key: String): String {
        // Codes "1" to "4" map to the four named ranks; any other value, such as "5", falls back
        // to レギュラー.
        return when (json.getString(key)) {
            "1" -> { // ダイヤモンド
                "ダイヤモンド"
            }
            "2" -> { // ゴールド
               "ゴールド"
            }
            "3" -> { // シルバー
                "シルバー"
            }
            "4" -> { // ブロンズ
                "ブロンズ"
            }
            else -> {
                "レギュラー"
            }
        }
    }

    /**
     * LINE連携
     */
    @Throws(JSONException::class)
    private fun isStatuLine(json: JSONObject, key: String): Boolean {
        // Strict string equality decides the flag, so only "1" gives true.
        return json.getString(key) == "1"
    }

    /**
     * アイコン設定
     */
    @Throws(JSONException::class)
    private fun iconTierName(json: JSONObject, key: String): String {
        // Uses the same code table as rankStatusName but returns English tier names for choosing
        // the icon; anything outside "1" to "4" gives REGULAR.
        return when (json.getString(key)) {
            "1" -> { // ダイヤモンド
                "DIAMOND"
            }
            "2" -> { // ゴールド
                "GOLD"
            }
            "3" -> { // シルバー
                "SILVER"
            }
            "4" -> { // ブロンズ
                "BRONZE"
            }
            else -> {
                "REGULAR"
            }
        }
    }
}
