/*
 * Marks all unread push notifications as read by posting an empty form body to the endpoint, then
 * calls the listener on success.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/push_notification/set_unread_push_notification_to_read"

class PostNotificationAllReadRequest(
    context: Context?,
    private val listener: Listener
) {
    init {
        // The endpoint takes no fields, but an empty FormBody is still built and passed to Request
        // as the body.
        val post = FormBody.Builder().build()
        Request(context, API, post, listener())
    }

    private fun listener() = object : Request.Listener {
        override fun onSuccess(response: JSONObject) {
            listener.onSuccess()
        }
    }

    interface Listener {
        fun onSuccess()
    }
}
