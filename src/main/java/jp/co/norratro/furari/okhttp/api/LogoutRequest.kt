/*
 * Sends an empty form to the logout endpoint. When Request reports success, it calls the caller's
 * onSuccess without looking at the reply body.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

class LogoutRequest(context: Context?, private val listener: Listener) {
    interface Listener {
        fun onSuccess()
    }

    init {
        val post: FormBody = FormBody.Builder().build()
        val listener: Request.Listener = listener()
        Request(context, API, post, listener)
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                // responseObject is ignored, so success here only means Request called this
                // adapter.
                listener.onSuccess()
            }
        }
    }
}

private const val API: String = "api/auth/logout"
