/*
 * Starts a login by sending this device's identifier and returns the id the server sends back. The
 * form holds only terminal_id, read from Device.identificationId when the object is constructed.
 * The reply adapter takes the id from the result object and passes it to onSuccess.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.user.Device
import okhttp3.FormBody
import org.json.JSONObject

class GetUuidRequest(context: Context?, private val listener: Listener) {
    interface Listener {
        fun onSuccess(uuid: String)
    }

    init {
        val post: FormBody = post()
        val listener: Request.Listener = listener()
        Request(context, API, post, listener)
    }

    private fun post(): FormBody {
        val builder: FormBody.Builder = FormBody.Builder()
        builder.add(POST_TERMINAL_ID, Device.identificationId)
        return builder.build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                // A reply missing result or this key throws JSONException, so onSuccess only
                // receives a string that was actually present.
                val uuid: String =
                    responseObject.getJSONObject(GET_RESULT)
                        .getString(GET_UNIGE_USER_ID)
                listener.onSuccess(uuid)
            }
        }
    }
}

private const val API: String = "api/auth/login_start"
private const val POST_TERMINAL_ID: String = "terminal_id"
private const val GET_RESULT: String = "result"
private const val GET_UNIGE_USER_ID: String = "uniqe_user_id"
