/*
 * Completes a login by posting a single hash field to the login endpoint. The reply body is never
 * read. When Request reports success, the caller gets an onSuccess with no arguments.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

/**
 * hash is kept as a property because post, a member function called during init, needs to read it.
 * context is only used in init, so it stays a plain parameter.
 */
class LoginRequest(context: Context?, private val hash: String, private val listener: Listener) {
    interface Listener {
        fun onSuccess()
    }

    init {
        val post: FormBody = post()
        val listener: Request.Listener = listener()
        Request(context, API, post, listener)
    }

    private fun post(): FormBody {
        val builder = FormBody.Builder()
        builder.add(POST_HASH, hash)
        return builder.build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                listener.onSuccess()
            }
        }
    }
}

private const val API: String = "api/auth/login"
private const val POST_HASH: String = "hash"
