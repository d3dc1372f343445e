/*
 * Joins a secret rally by posting its code, then refreshes the benefits badge before reporting the
 * new rally ID. Two requests are chained: the join response is parsed and a benefits count request
 * follows. Only the success of that second request triggers the caller's Listener, so the caller
 * waits for both.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

/**
 * API
 */
private const val API = "api/rally/participate_secret_rally"
/**
 * POST_シークレットコード
 */
private const val POST_SECRET_CODE = "secret_code"
/**
 * GET_result
 */
private const val GET_RESULT = "result"
/**
 * GET_ラリーID
 */
private const val GET_RALLY_ID = "rally_id"

/**
 * シークレットラリー参加申し込みのAPI
 */
class SecretJoinRequest(private val context: Context?, private val secretCode: String, private val listener: SecretJoinRequest.Listener) {
    init {
        Request(context, API, post(), listener())
    }

    /**
     * シークレットラリーのPOST
     */
    private fun post() = FormBody.Builder().add(POST_SECRET_CODE, secretCode).build()

    /**
     * 処理済みリスナ
     */
    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            // This object is kept from the join response and captured by the inner callback.
            // rally_id is read from it only after the count arrives.
            val result = responseObject.getJSONObject(GET_RESULT)

            GetAvailableBenefitsCountRequest(
                    context,
                    "",
                    object : GetAvailableBenefitsCountRequest.Listener {
                        override fun onSuccess(availableBenefitsCount: String) {
                            // The badge is updated before the caller is notified.
                            NavigationBar.setBadgeCount(NavigationBar.SELECT_POSITION_BENEFITS, availableBenefitsCount)
                            listener.onSuccess(result.getString(GET_RALLY_ID))
                        }
                    }
            )
        }
    }

    /**
     * 処理済みリスナ
     */
    interface Listener {
        fun onSuccess(rallyId: String)
    }
}
