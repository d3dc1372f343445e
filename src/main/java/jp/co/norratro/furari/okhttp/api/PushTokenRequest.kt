/*
 * Registers this device's push token with a single form POST made when the object is constructed.
 * No callback reaches the caller: the success handler is empty, so the response is neither read
 * nor reported.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

/**
 * API
 */
private const val API = "api/auth/register_terminal_data"
/**
 * POST_プッシュトークン　
 */
private const val POST_PUSH_TOKEN = "push_token"

class PushTokenRequest(context: Context?, private val token: String) {

    init {
        Request(context, API, body(), listener())
    }

    /**
     * プッシュトークン用のPOST
     */
    private fun body() = FormBody.Builder().add(POST_PUSH_TOKEN, token).build()

    /**
     * 処理済みリスナ
     */
    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {

        }
    }

}
