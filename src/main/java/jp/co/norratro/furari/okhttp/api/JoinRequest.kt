/*
 * Joins a rally and reports success only after a second request has finished. The form carries
 * just rally_id. The reply's popup_message is kept, then GetAvailableBenefitsCountRequest is
 * started with an empty string argument. When it succeeds, 1 and the returned count are passed to
 * NavigationBar.setBadgeCount. Only after that does the caller's onSuccess receive the message.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

class JoinRequest(
    private val context: Context?,
    private val rallyId: String,
    private val listener: Listener
) {
    init {
        val post: FormBody = post()
        val listener: Request.Listener = listener()
        Request(context, API, post, listener)
    }

    private fun post(): FormBody {
        val builder: FormBody.Builder = FormBody.Builder()
        builder.add(POST_RALLY_ID, rallyId)
        return builder.build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                val result: JSONObject =
                    responseObject.getJSONObject(JOIN_RESULT)
                println(result.toString(4))
                // The message is read before the nested request starts, so the closure below can
                // deliver it once the benefits count arrives.
                val message: String =
                    result.getString(JOIN_POPUP_MESSAGE)
                GetAvailableBenefitsCountRequest(
                    context, "",
                    object : GetAvailableBenefitsCountRequest.Listener {
                        override fun onSuccess(availableBenefitsCount: String) {
                            NavigationBar.setBadgeCount(
                                1,
                                availableBenefitsCount
                            )
                            // The caller is notified only from inside the second request's success
                            // callback. This means two round trips happen before onSuccess runs.
                            listener.onSuccess(message)
                        }
                    })
            }
        }
    }

    interface Listener {
        /**
         * 正常に処理されたときに呼び出されます
         *
         * @param message サーバから受け取ったメッセージ文字列
         */
        fun onSuccess(message: String): Unit?
    }
}

private const val API = "api/rally/participate_rally"
private const val POST_RALLY_ID = "rally_id"
private const val JOIN_RESULT = "result"
private const val JOIN_POPUP_MESSAGE = "popup_message"
