/*
 * Posts a single spm value as a form field to the pg-log registration endpoint and calls onRespons
 * on success without reading the response.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/mynumber/regist_pg_log"
private const val SPM = "spm"

class PostPgLogRequest(
    private val onRespons: () -> Unit,
    private val spm: String,
    context: Context?
) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post() =
        FormBody.Builder()
            .add(SPM, spm)
            .build()

    /**
     * Only success is forwarded, and the caller has no callback for failure.
     */
    private fun listener() = object : Request.Listener {
        override fun onSuccess(response: JSONObject) {
            onRespons()
        }
    }
}
