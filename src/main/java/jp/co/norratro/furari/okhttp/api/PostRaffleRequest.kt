/*
 * Submits one raffle draw as a form POST carrying the benefit entry, checkpoint and QR text, and
 * runs the onResponse callback when it succeeds. All work happens in the constructor, so creating
 * an instance is the call, and the response body is not read.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

/**
 * ガチャ API
 */
private const val API = "api/raffle/use_raffle"
/**
 * POST_利用可能特典ユーザーID
 */
private const val POST_BENEFITS_USER_ID = "users_benefit_id"
/**
 * POST_利用チェックポイントID
 */
private const val POST_BENEFITS_CHECKPOINT_ID = "checkpoint_id"
/**
 * POST_QR情報
 */
private const val POST_BENEFITS_QR = "furari_qr"

/**
 * ガチャを引く API を実行するクラス
 */
class PostRaffleRequest(
        private val onResponse: () -> Unit,
        private val userBenefitId: String,
        private val checkpointID: String,
        private val qr: String,
        val context: Context?
) {
    init {
        // The Request is not stored. Constructor properties are already set by this point, so
        // post() sees the passed values.
        Request(context , API, post(), listener())
    }
    /**
     * ガチャ券の POST パラメータ
     */
    private fun post() =
            FormBody.Builder().add(POST_BENEFITS_USER_ID, userBenefitId)
                    .add(POST_BENEFITS_CHECKPOINT_ID, checkpointID)
                    .add(POST_BENEFITS_QR, qr)
                    .build()

    /**
     * 処理済みリスナ
     */
    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            onResponse()
        }
    }
}
