/*
 * Posts an empty form to the account-delete endpoint on construction and runs onRepost only after
 * a successful response; Request handles errors alone, so onRepost is skipped on failure.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/auth/account_delete"

class AccountDeleteRequest(private val onRepost: () -> Unit, context: Context?) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post(): FormBody {
        return FormBody.Builder().build()
    }

    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            onRepost()
        }
    }
}
