/*
 * Asks the server whether a unique user ID has finished registration and gives the caller a
 * boolean plus the status message. The listener takes the result object, prints it, and maps
 * register_status to true only when it is the string "0".
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

/**
 * リクエストAPI
 */
private const val API = "api/auth/check_register_user_id"
/**
 * POST_UUID
 */
private const val POST_UUID: String = "unique_user_id"
/**
 * GET_result
 */
private const val GET_RES: String = "result"
/**
 * GET_登録ステータス
 */
private const val GET_STATU: String = "register_status"
/**
 * GET_メッセージ
 */
private const val GET_MESSAGE = "status_message"
/**
 * GET_ユーザID
 */
private const val GET_ID = "user_id"

/**
 * 新規登録完了POSTリクエスト
 */
class RegistCheckRequest(
        private val onSuccess: (Boolean, String) -> Unit,
        private val uuid: String,
        context: Context?
) {

    init {
        Request(context, API, post(), listener())
    }

    /**
     * UUIDのPOST
     */
    private fun post() = FormBody.Builder().add(POST_UUID, uuid).build()

    /**
     * 処理済みリスナ
     */
    private fun listener() = object : Request.Listener {
        override fun onSuccess(res: JSONObject) {
            res.getJSONObject(GET_RES).let { res ->
                println(res.toString(4))
                // This call resolves to the onSuccess constructor property, because the overriding
                // method takes a JSONObject. For example, status "0" gives true and "1" gives
                // false. A missing key makes getString throw.
                onSuccess(res.statu(GET_STATU), res.getString(GET_MESSAGE))
            }
        }
    }

    private fun JSONObject.statu(value: String) = "0".equals(this.getString(value))

}
