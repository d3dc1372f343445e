/*
 * Calls the check_registered_mail endpoint with an empty form body. It passes the "mail", "status"
 * and "line_status" strings from "result" to the caller's Listener, in that order.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/auth/check_registered_mail"

private const val GET_RESULT = "result"
private const val GET_MAIL = "mail"
private const val GET_STATUS = "status"
private const val GET_STATUS_LINE = "line_status"

class GetRegistEmailRequest (
    value : Context?,
    private val listener : Listener
) {

    init {
        val post = post()
        // This local shadows the listener property only inside init. In the anonymous object
        // below, listener still means the caller's Listener.
        val listener = listener()
        Request(value, API, post, listener)
    }

    private fun post() : FormBody {
        return FormBody.Builder()
            .build()
    }

    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            val result = responseObject.getJSONObject(GET_RESULT)
            val mail = result.getString(GET_MAIL)
            val status = result.getString(GET_STATUS)
            val lineFlag = result.getString(GET_STATUS_LINE)
            // Values go through as raw strings, and the caller interprets the two status flags.
            listener.onSuccess(mail, status, lineFlag)
        }
        override fun onError() {
            super.onError()
        }
    }

    interface Listener {
        fun onSuccess(mail : String, statusFlag : String, lineFlag : String)
    }

}
