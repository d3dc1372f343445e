/*
 * Redeems a user's benefit at a checkpoint by posting the benefit entry, checkpoint and QR text,
 * then passes the popup and reset messages to the Listener. The constructor clears the QR code
 * held by QRCodeReaderDialog before sending. The qr argument was already captured, so the POST
 * still carries it.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.dialog.QRCodeReaderDialog
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

/**
 * API
 */
private const val API = "api/benefit/use_benefit"
/**
 * POST_利用可能特典ユーザーID
 */
private const val POST_BENEFITS_USER_ID = "users_benefit_id"

/**
 * POST_利用チェックポイントID
 */
private const val POST_BENEFITS_CHECK_POINT_ID = "checkpoint_id"

/**
 * POST_QR情報
 */
private const val POST_BENEFITS_QR = "furari_qr"
/**
 * GET_result
 */
private const val GET_RESULT = "result"
/**
 * GET_ポップアップ　メッセージ
 */
private const val GET_POPUP_MESSAGE = "popup_message"
/**
 * GET_リセットメッセージ
 */
private const val GET_RESET_MESSAGE = "reset_message"

/**
 * 特典使用のAPI
 */
class UseBenefitsRequest(
        context: Context?,
        private val userBenefitsId: String,
        private val checkPointId: String,
        private val qr: String,
        private val listener: Listener
) {

    init {
        // The code is cleared before sending and regardless of the outcome. The posted value comes
        // from the qr property, not from this field.
        QRCodeReaderDialog.qrCode = ""
        Request(context, API, post(), listener())
    }

    /**
     * 特典の POST パラメータ
     */
    private fun post() = FormBody.Builder()
            .add(POST_BENEFITS_USER_ID, userBenefitsId)
            .add(POST_BENEFITS_CHECK_POINT_ID, checkPointId)
            .add(POST_BENEFITS_QR, qr).build()

    /**
     * 処理済みリスナ
     */
    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            // Both messages are read from the result object in that order, and getString throws if
            // either key is missing.
            with(responseObject.getJSONObject(GET_RESULT)) {
                listener.onSuccess(getString(GET_POPUP_MESSAGE), getString(GET_RESET_MESSAGE))
            }
        }
    }

    /**
     * リスナ
     */
    interface Listener {
        fun onSuccess(popupMessage: String, resetMessage: String)
    }

}
