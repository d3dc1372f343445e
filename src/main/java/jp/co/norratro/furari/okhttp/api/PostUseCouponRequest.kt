/*
 * Reports the use of one coupon at a checkpoint of a rally as a form POST and calls onResponse on
 * success, ignoring the returned JSON. Creating the object sends the request, and there is nothing
 * to keep afterwards.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

/**
 * API
 */
private const val API = "api/checkpoint/use_coupon_at_checkpoint"
/**
 * POST_ラリーID
 */
private const val POST_RALLY_ID = "rally_id"
/**
 * POST_チェックポイント
 */
private const val POST_CHECKPOINT_ID = "checkpoint_id"
/**
 * POST_クーポンID
 */
private const val POST_COUPON_ID = "coupon_id"

/**
 * クーポンを使用する API を実行するクラス
 */
class PostUseCouponRequest(
        private val onResponse: () -> Unit,
        private val rallyId: String,
        private val checkpointId: String,
        private val couponId: String,
        val context: Context?
) {
    init {
        Request(context, API, post(), listener())
    }

    /**
     * クーポンの POST パラメータ
     */
    private fun post() = FormBody.Builder()
            .add(POST_RALLY_ID, rallyId)
            .add(POST_CHECKPOINT_ID, checkpointId)
            .add(POST_COUPON_ID, couponId)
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
