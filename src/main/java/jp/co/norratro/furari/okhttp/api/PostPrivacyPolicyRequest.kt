/*
 * Sets the privacy policy for a rally by posting its rally id as a form field, then tells the
 * caller's listener when Request reports success.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/user/set_privacy_policy"

private const val POST_RALLY_ID = "rally_id"

private const val GET_RESULT = "result"

class PostPrivacyPolicyRequest(
    context: Context?,
    private val rallyId: String,
    private val listener: Listener
) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post() = FormBody.Builder()
        .add(POST_RALLY_ID, rallyId)
        .build()

    private fun listener() = object : Request.Listener {
        // The response JSON is not inspected, so any success reported by Request triggers the
        // listener.
        override fun onSuccess(response: JSONObject) {
            listener.onSuccess()
        }
    }

    interface Listener {
        fun onSuccess()
    }
}
