/*
 * Checks an invitation code by posting it as a single form field and reporting back through two
 * callbacks. On success, the availability flag and the invalid message come from the response's
 * "result" object, and onErrorT runs when Request's listener reports an error.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/auth/check_invitation_code"

private const val POST_CODE = "invitation_code"

private const val GET_RESULT = "result"
private const val GET_FLAG_AVAILABLE = "available_flag"
private const val GET_MESSAGE = "invalid_message"

class PostFrendCodeRequest(
    private val onSuccess: (available: Boolean, message: String) -> Unit,
    private val onErrorT: () -> Unit,
    private val code: String,
    private val context: Context?
) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post() = FormBody.Builder()
        .add(POST_CODE, code)
        .build()

    private fun listener() = object : Request.Listener {

        override fun onSuccess(response: JSONObject) {
            // getJSONObject, and getString further down, throw JSONException if "result" or its
            // fields are missing, so onSuccess is not reached in that case.
            val json = response.getJSONObject(GET_RESULT)
            println(response.toString(4))

            onSuccess(json.isValidCode(GET_FLAG_AVAILABLE), json.getString(GET_MESSAGE))
        }

        override fun onError() {
            onErrorT()
        }
    }

    /**
     * This is a plain string comparison: "1" gives true, while "0" or "true" give false.
     */
    private fun JSONObject.isValidCode(value: String) = getString(value) == "1"
}
