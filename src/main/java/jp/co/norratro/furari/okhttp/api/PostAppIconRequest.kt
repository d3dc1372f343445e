/*
 * Posts one app_icon_id field to the change_app_icon endpoint and runs onRespons when Request
 * reports success. Unlike the other request files, it takes a plain function instead of a Listener
 * interface, and it takes context last.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

class PostAppIconRequest(private val onRespons: () -> Unit, private val icon: String, context: Context?) {
    init {
        val post: FormBody = post()
        val listener = listener()
        Request(context, API, post, listener)
    }

    private fun post(): FormBody {
        val builder = FormBody.Builder()
        builder.add(POST_APP_ICON, icon)
        return builder.build()
    }

    private fun listener() = object : Request.Listener {
        // The reply body is not read. onRespons receives no data and only signals completion.
        override fun onSuccess(responseObject: JSONObject) {
            onRespons()
        }
    }
}

private const val API = "api/my_page/change_app_icon"
private const val POST_APP_ICON = "app_icon_id"
