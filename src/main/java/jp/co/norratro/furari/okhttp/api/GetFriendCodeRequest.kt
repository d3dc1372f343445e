/*
 * Fetches the user's invitation code and message with an empty form body as soon as it is
 * constructed, then hands both strings to the onSuccess lambda.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context

import jp.co.norratro.furari.okhttp.Request

import okhttp3.FormBody

import org.json.JSONObject

private const val API = "api/furari_point/get_invitation_code"
private const val GET_RESULT = "result"
private const val GET_CODE = "invitation_code"
private const val GET_MESSAGE = "invitation_msg"

class GetFriendCodeRequest(private val onSuccess: (String, String) -> Unit, context: Context?) {

    init {
        Request(context, API, post(), listener())
    }

    private fun post(): FormBody {
        return FormBody.Builder()
            .build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(j: JSONObject) {
                val result = j.getJSONObject(GET_RESULT)
                // Prints the full response to standard output, indented four spaces per level.
                println(j.toString(4))
                // The lambda receives the code first and the message second; both keys must exist
                // under result or getString throws.
                onSuccess(result.getString(GET_CODE), result.getString(GET_MESSAGE))
            }
        }
    }
}
