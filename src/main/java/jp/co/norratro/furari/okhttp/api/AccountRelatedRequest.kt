/*
 * Calls one of the account endpoints in the companion, chosen by api, with a form built from mail
 * and password. The body depends on the endpoint: mail release sends an empty form, password reset
 * sends only mail, and the others send both. On success, password reset hands the server's popup
 * message to the listener, while every other endpoint passes an empty string. Failures never reach
 * this listener, because Request handles them.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val POST_MAIL = "mail"

private const val POST_PASSWORD = "password"

private const val GET_RESULT = "result"

private const val GET_MESSAGE = "popup_message"

class AccountRelatedRequest(context: Context?, private val api: String, private val mail: String, private val password: String, private val listener: Listener) {
    init {
        Request(
            context,
            api,
            if (api == ACCOUNT_DELETE_EMAIL) FormBody.Builder().build() else post(),
            listener()
        )
    }

    private fun post(): FormBody {
        val post = FormBody.Builder()
        post.add(POST_MAIL, mail)
        // Password reset only sends the mail address
        if (ACCOUNT_RESET_PASSWORD != api) {
            post.add(POST_PASSWORD, password)
        }
        return post.build()
    }

    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {

            // Expects a reply shaped like {"result": {"popup_message": ...}}; a missing key throws
            // JSONException inside this callback.
            if (ACCOUNT_RESET_PASSWORD == api) {
                val result = responseObject.getJSONObject(GET_RESULT)
                listener.onSuccess(result.getString(GET_MESSAGE))
            } else {
                listener.onSuccess("")
            }
        }
    }

    companion object {
        const val ACCOUNT_REGISTER = "api/auth/register_account"
        const val ACCOUNT_INHERIT = "api/auth/data_transfer"
        const val ACCOUNT_RESET_PASSWORD = "api/auth/reset_password"
        const val ACCOUNT_CHANGE_PASSWORD = "api/auth/change_password"
        const val ACCOUNT_CHANGE_EMAIL = "api/auth/change_registered_mail"
        const val ACCOUNT_DELETE_EMAIL = "api/auth/registered_mail_release"
    }

    interface Listener {
        fun onSuccess(message: String)
    }
}
