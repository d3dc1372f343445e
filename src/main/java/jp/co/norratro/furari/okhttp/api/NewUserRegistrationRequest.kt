/*
 * Registers a user id and public key with the server and reports back through an onSuccess with no
 * arguments. Both values are read from the KeyGenerator once, while init builds the form. The
 * reply body is not inspected.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.user.KeyGenerator
import okhttp3.FormBody
import org.json.JSONObject

class NewUserRegistrationRequest(context: Context?, private val keyGenerator: KeyGenerator,
                                 private val listener: Listener) {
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
        // The form sends whatever uuid and publicKey keyGenerator holds at construction time, as
        // two separate fields.
        builder.add(POST_UUID, keyGenerator.uuid)
        builder.add(POST_PUBLIC_KEY, keyGenerator.publicKey)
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

private const val API: String = "api/auth/register_user_id"
private const val POST_UUID: String = "unique_user_id"
private const val POST_PUBLIC_KEY: String = "public_key"
