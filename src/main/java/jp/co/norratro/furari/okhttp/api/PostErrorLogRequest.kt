/*
 * Sends an error code and message as a form-encoded body to the error-log endpoint. The request is
 * started when the object is constructed, and the caller's optional listener hears only about
 * success.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/native/record_erro_log"

private const val POST_ERROR_CODE = "error_code"
private const val POST_ERROR_MESSAGE = "error_message"

class PostErrorLogRequest(
    context: Context?,
    private val errorCode: String,
    private val errorMessage: String,
    private val listener: Listener?
) {
    init {
        // Request gets errorCode and errorMessage directly, as well as the form body built from
        // them, so the same values travel in both places.
        Request(context, API, post(), listener(), errorCode, errorMessage)
    }

    private fun post() = FormBody.Builder()
        .add(POST_ERROR_CODE, errorCode)
        .add(POST_ERROR_MESSAGE, errorMessage)
        .build()

    private fun listener() = object : Request.Listener {
        override fun onSuccess(response: JSONObject) {

            // The response body is ignored, and a null listener makes success a no-op.
            listener?.onSuccess()
        }
    }

    interface Listener {
        fun onSuccess()
    }
}
