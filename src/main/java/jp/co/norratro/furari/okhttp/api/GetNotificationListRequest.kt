/*
 * Requests one page of the push-notification list by sending a page number and a list type. It
 * hands the reply's page number, total page count and parsed messages to the listener. The
 * constructor arguments feed post(), and the call is made from init, so building the object is the
 * whole use. Each message becomes a NotificationModel built from positional arguments, so their
 * order must match the model's constructor.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 通知一覧処理
 *
 */
// 文言定義
private val API: String = "api/push_notification/get_push_notification_list" // 通知リスト

// 送信
private val POST_TYPE: String = "type" // 通知種別フラグ
/**
 * The same key "page" is read back from the response as GET_PAGE.
 */
private val POST_PAGE_NUMBER: String = "page" // ページ取得番号

// 受取
private val GET_RESULT: String = "result" // 結果
private val GET_PAGE: String = "page" // ページ番号
private val GET_TOTAL_PAGE: String = "total_page" // 総ページ数
private val GET_MESSAGES: String = "messages" // メッセージ一覧
private val GET_READ_FLAG: String = "read_flag" // 既読フラグ
private val GET_NOTIFICATION_ID: String = "push_notification_record_id" // 通知ID
private val GET_TITLE: String = "subject" // 通知タイトル
private val GET_FROM: String = "from" // 送信者
private val GET_DATE: String = "formatted_date" // 送信日時
private val GET_BODY01: String = "body" // 本文01
private val GET_IMAGE01: String = "image" // 画像01

/**
 * 通知一覧処理
 *
 */
class GetNotificationListRequest(context: Context?, private val listTtype: Int, private val showPageNumber: String, private val listener: GetNotificationListRequest.Listener) {

    /**
     * コールバック処理(view側へ渡す)
     *
     */
    interface Listener {
        /**
         * Both page values are passed on as the raw strings from the response, not as parsed
         * numbers.
         */
        fun onSuccess(pageNumber: String, totalPageNumber: String, notificationList: List<NotificationModel>)
    }

    /**
     * POSTのFormBodyの作成
     */
    private fun post(): FormBody {
        // The page is sent exactly as the caller gave it; the list type is sent as decimal text,
        // so 2 becomes "2".
        return FormBody.Builder()
                .add(POST_PAGE_NUMBER, showPageNumber)
                .add(POST_TYPE, listTtype.toString())
                .build()
    }

    /**
     * listTtype and showPageNumber are constructor properties and are set before this block runs,
     * so post() sees them.
     */
    init {
        Request(context, API, post(), object : Request.Listener {
            @Throws(JSONException::class)
            override fun onSuccess(responseObject: JSONObject) {
                println(responseObject.toString(4))
                // レスポンスの格納
                val resultHandler = responseObject.getJSONObject(GET_RESULT)
                // パラメータの取り出し
                val pageNumber = resultHandler.getString(GET_PAGE)
                val totalPageNumber = resultHandler.getString(GET_TOTAL_PAGE)
                // 通知リストの作成
                val notificationList = ArrayList<NotificationModel>()
                // "messages" must be an array; an empty array still reaches the listener, with an
                // empty list.
                val messages = resultHandler.getJSONArray(GET_MESSAGES)
                val len = messages.length()
                var posi = 0
                while (posi < len) {
                    val messageHandler = messages.getJSONObject(posi)
                    // The arguments are unnamed and the third and fourth are always empty strings,
                    // so a change in the constructor's parameter order would silently move values
                    // into the wrong fields.
                    val ls = NotificationModel(
                            messageHandler.getString(GET_NOTIFICATION_ID), // 通知ID
                            messageHandler.getString(GET_READ_FLAG), // 既読フラグ
                            "",
                            "",
                            messageHandler.getString(GET_TITLE), // 通知タイトル
                            messageHandler.getString(GET_FROM), // 送信者
                            messageHandler.getString(GET_DATE), // 送信日時
                            messageHandler.getString(GET_BODY01), // 本文01
                            messageHandler.getString(GET_IMAGE01) // 画像01
                    )
                    notificationList.add(ls)
                    posi++
                }
                // コールバック設定(view側へ渡す値)
                listener.onSuccess(pageNumber, totalPageNumber, notificationList)
            }
        })
    }

}
