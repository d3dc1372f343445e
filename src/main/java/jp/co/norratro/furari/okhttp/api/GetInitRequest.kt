/*
 * Fetches the app's startup data with an empty form body and reports two values to the callback.
 * One is a fully qualified icon name chosen from the app_icon code, and the other is whether the
 * icon change flag is set.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API: String = "api/user/get_app_initial_data"
private const val GET_RESULT = "result"
private const val GET_ICON = "app_icon"
private const val GET_ICON_CHANGE = "app_icon_change_flag"

class GetInitRequest(private val onSuccess: (String, Boolean) -> Unit, context: Context?) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post() = FormBody.Builder().build()

    private fun listener() = object : Request.Listener {
        override fun onSuccess(j: JSONObject) {
            val result = j.getJSONObject(GET_RESULT)
            j.toString(4).apply { println(this) }

            onSuccess.invoke(
                result.isIcon(GET_ICON),
                result.isChange(GET_ICON_CHANGE)
            )
        }
    }

    /**
     * Codes "1" to "4" pick a named icon, and any other code falls back to the Regular name.
     */
    private fun JSONObject.isIcon(value: String): String {
        when (getString(value)) {
            "1" -> return "jp.co.norratro.furari.Icon.Diamond"
            "2" -> return "jp.co.norratro.furari.Icon.Gold"
            "3" -> return "jp.co.norratro.furari.Icon.Silver"
            "4" -> return "jp.co.norratro.furari.Icon.Bronze"
        }
        return "jp.co.norratro.furari.Icon.Regular"
    }

    private fun JSONObject.isChange(value: String): Boolean {
        // Only the exact text "true" counts, so "1", "TRUE" or anything else gives false.
        return getString(value) == "true"
    }
}
