/*
 * Asks the server for unread notification counts and passes them to the caller as three strings.
 * The init block sends an empty form, so the request adds no fields of its own. The reply adapter
 * reads the result object and forwards unread_count, unread_count_normal and unread_count_enquete
 * in that order.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

class GetUnreadNotificationCountRequest(context: Context?, private val listener: Listener) {
    interface Listener {
        fun onSuccess(
            unreadCount: String, unreadNormalCount: String, unreadEnqueteCount:
            String
        )
    }

    init {
        val post: FormBody = FormBody.Builder().build()
        val listener: Request.Listener = listener()
        Request(context, API, post, listener)
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                val result =
                    responseObject.getJSONObject(GET_RESULT)
                // The counts stay as the strings getString returns, so the caller must parse them.
                // A missing key throws JSONException, and onSuccess is then not called.
                listener.onSuccess(
                    result.getString(GET_UNREAD_COUNT),
                    result.getString(GET_UNREAD_NORMAL_COUNT),
                    result.getString(GET_UNREAD_ENQUETE_COUNT)
                )
            }
        }
    }

}

private const val API: String =
    "api/push_notification/get_unread_push_notification"
private const val GET_RESULT: String = "result"
private const val GET_UNREAD_COUNT: String = "unread_count"
private const val GET_UNREAD_NORMAL_COUNT: String = "unread_count_normal"
private const val GET_UNREAD_ENQUETE_COUNT: String = "unread_count_enquete"
