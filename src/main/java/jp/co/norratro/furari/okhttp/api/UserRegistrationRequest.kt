/*
 * Saves a user's profile answers through Request, or skips the call when the user is flagged as
 * not new. All the work runs in the constructor. init either reports success at once, or builds a
 * form body and a wrapping Request.Listener and passes both to Request. A success from Request is
 * relayed to the caller without the response.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/user/save_user_profile"

private const val POST_AGE = "age"

private const val POST_GENDER = "sex"

private const val POST_PREFECTURE_ID = "prefecture_id"

private const val POST_FRIEND_ID = "invite_code"

class UserRegistrationRequest(
    context: Context?,
    private val age: String,
    private val gender: String,
    private val prefectureId: String,
    private val code: String,
    notNewUserFlag: Boolean,
    private val listener: Listener
) {

    interface Listener {
        fun onSuccess()
    }

    init {
        // For existing users onSuccess fires synchronously, before the constructor has even
        // returned.
        if (notNewUserFlag) {
            listener.onSuccess()
        } else {
            println("xxxxx_____UserRegistrationRequest")
            val body = body()
            val listener = listener()
            Request(context, API, body, listener)
        }
    }

    private fun body(): FormBody {
        return FormBody.Builder()
            .add(POST_AGE, age)
            .add(POST_GENDER, gender)
            .add(POST_PREFECTURE_ID, prefectureId)
            .add(POST_FRIEND_ID, code)
            .build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                // This resolves to the constructor's listener, not the wrapper, and the response
                // JSON is dropped.
                listener.onSuccess()
            }
        }
    }
}
