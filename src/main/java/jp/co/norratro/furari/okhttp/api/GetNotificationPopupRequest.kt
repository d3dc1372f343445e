/*
 * Asks for the unread popup notification with an empty form. It reports the unread count, the next
 * record id and one NotificationModel filled from fields of the same "result" object. The call
 * starts in init. Any exception while reading is caught and turned into onSuccess("", "", null),
 * so the listener hears back either way.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 通知プッシュ取得処理
 *
 */
// 文言定義
private val API: String = "api/push_notification/get_popup_unread_push_notification" // 下層お知らせ未読情報取得

// 受取
private val GET_RESULT: String = "result" // 結果
private val GET_UNREAD_COUNT: String = "unread_count" // 未読カウント
private val GET_NEXT_ID: String = "next_push_notification_record_id" // 次の通知ID
private val GET_SUBJECT: String = "subject" // 通知タイトル
private val GET_FROM: String = "from" // 送信者
private val GET_DATE: String = "formatted_date" // 送信日時
private val GET_BODY: String = "body" // 本文
private val GET_BODY2: String = "body2" // 本文（2つ目）
private val GET_IMAGE: String = "image" // バナー画像
private val GET_IMAGE2: String = "image2" // バナー画像（2つ目）

/**
 * 未読件数取得通信(未読件数の取得)
 */
class GetNotificationPopupRequest(context: Context?,  private val listener: GetNotificationPopupRequest.Listener) {
    interface Listener {
        /**
         * notificationModel is null only on the failure path, where both strings are also empty.
         */
        fun onSuccess(unreadCount: String, nextId: String, notificationModel: NotificationModel?)
    }
    init {
        Request(context, API, FormBody.Builder().build(), object : Request.Listener {
            @Throws(JSONException::class)
            override fun onSuccess(responseObject: JSONObject) {
                println(responseObject.toString(4))
                // The listener call sits inside the try, so an exception thrown by the listener
                // itself also leads to a second call with empty values.
                try {
                    val resultHandler = responseObject.getJSONObject(GET_RESULT)
                    listener.onSuccess(
                            unreadCount = resultHandler.getString(GET_UNREAD_COUNT), // 未読カウント
                            nextId = resultHandler.getString(GET_NEXT_ID), // 通知ID
                            notificationModel = NotificationModel().apply {
                                title = resultHandler.getString(GET_SUBJECT) // 通知タイトル
                                from = resultHandler.getString(GET_FROM) // 送信者
                                date = resultHandler.getString(GET_DATE) // 送信日時
                                body01 = resultHandler.getString(GET_BODY) // 本文
                                body02 = resultHandler.getString(GET_BODY2) // 本文02
                                image01 = resultHandler.getString(GET_IMAGE) // 画像01
                                image02 = resultHandler.getString(GET_IMAGE2) // 画像02
                            }
                    )
                } catch (e: Exception) {
                    // A missing key, a non-object result or any other exception ends up here, so
                    // the caller must treat empty strings and null as "nothing to show".
                    listener.onSuccess("", "", null)
                }
            }
        })
    }
}
