/*
 * Replaces a user's public key on the server by posting the unique user id and the new key as form
 * fields. The listener's onSuccess is called once Request reports success, and the response body
 * is never read.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/auth/change_public_key"

private const val POST_UUID = "uniqe_user_id"
private const val POST_PUBLIC_KEY = "public_key"

class PostOverwriteLoginInformationRequest(
    context: Context?,
    private val uuid: String,
    private val publicKey: String,
    private val listener: Listener
) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post() = FormBody.Builder()
        .add(POST_UUID, uuid)
        .add(POST_PUBLIC_KEY, publicKey)
        .build()

    /**
     * Only onSuccess is overridden here, so there is no path for reporting failures to the
     * caller's listener.
     */
    private fun listener() = object : Request.Listener {
        override fun onSuccess(response: JSONObject) {
            listener.onSuccess()
        }
    }

    interface Listener {
        fun onSuccess()
    }
}
