/*
 * Sends the user's push notification choice for one rally as a form POST and reports success
 * through its own Listener. Constructing the object does all the work: the init block builds the
 * form body and a Request listener. The response JSON is ignored.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API: String = "api/user/set_user_push_notification"
private const val POST_RALLY_ID: String = "rally_id"
private const val POST_PUSH_NOTIFICATION_FLAG: String = "push_notification"

class PostPushNotificationSettingRequest(
        context: Context?,
        private val rallyId: String,
        private val pushNotificationFlag: String,
        private val listener: Listener
) {

    init {
        Request(context, API, post(), listener())
    }

    /**
     * プッシュ通知設定の POST パラメータ
     */
    private fun post() = FormBody.Builder()
            .add(POST_RALLY_ID, rallyId)
            .add(POST_PUSH_NOTIFICATION_FLAG, pushNotificationFlag)
            .build()

    /**
     * 処理済みリスナー
     */
    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            // This refers to the constructor's listener property, not the listener() method, and
            // nothing from the response is passed on.
            listener.onSuccess()
        }
    }

    /**
     * 処理済みリスナー
     */
    interface Listener {
        fun onSuccess()
    }

}
