/*
 * Calls the LINE auth URL endpoint with an empty form body when constructed, following the same
 * init-driven pattern as the other request classes.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

/**
 * Hands the LINE auth path from "result.url" on to the Listener.
 */
class GetRegistLineRequest(
    value : Context?,
    private val listener : Listener
) {

    init{
        val post = post()
        val listener = listener()
        Request(
            value,
            "api/user/get_line_auth_url",
            post,
            listener
        )
    }

    private fun post() : FormBody {
        return FormBody.Builder()
            .build()
    }

    /**
     * Only onSuccess is overridden, so failures go to the default onError of Request.Listener.
     */
    private fun listener() = object : Request.Listener{
        override fun onSuccess(responseObject: JSONObject) {
            val result = responseObject.getJSONObject("result")
            // Prints the whole result, indented four spaces, to standard output before the URL is
            // passed on.
            println(result.toString(4))
            listener.onSuccess(result.getString("url"))
        }
    }

    interface Listener{
        fun onSuccess(url : String)
    }

}
