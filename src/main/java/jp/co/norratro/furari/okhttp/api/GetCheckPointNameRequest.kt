/*
 * Posts a scanned QR value, a user benefit ID and the device's last known position to the QR check
 * endpoint, then reports the matching checkpoint's ID and name. The request starts inside the
 * constructor. The callback reads both values from the result object before calling the caller's
 * Listener.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.system.GPS
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/benefit/qr_check"
private const val GET_CHECK_POINT_ID = "checkpoint_id"
private const val GET_CHECK_POINT_NAME = "checkpoint_name"
private const val GET_RESULT = "result"
private const val POST_BENEFITS_QR = "furari_qr"
private const val POST_BENEFITS_USER_ID = "users_benefit_id"
private const val POST_LATITUDE = "latitude"
private const val POST_LONGITUDE = "longitude"

/**
 * QRコードからチェックポイント取得
 *
 */
internal class GetCheckPointNameRequest {

    private val userBenefitsId: String
    private val qr: String
    private val listener: Listener

    internal constructor(context: Context?, userBenefitsId: String, qr: String, listener: Listener) {
        this.userBenefitsId = userBenefitsId
        this.qr = qr
        this.listener = listener
        
        // The fields are assigned first because post() reads them while building the body for this
        // call.
        Request(context, API, post(), listener())
    }
    
    private fun post(): FormBody {
        return FormBody.Builder()
                .add(POST_BENEFITS_USER_ID, this.userBenefitsId)
                .add(POST_BENEFITS_QR,      this.qr)
                .add(POST_LATITUDE,         GPS.lastLatitude)
                .add(POST_LONGITUDE,        GPS.lastLongitude)
                .build()
    }

    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            val result = responseObject.getJSONObject(GET_RESULT)
            val checkPointId = result.getString(GET_CHECK_POINT_ID)
            val checkPointName = result.getString(GET_CHECK_POINT_NAME)
            listener.onSuccess(checkPointId, checkPointName)
        }
    }

    interface Listener {
        fun onSuccess(checkPointId: String, checkPointName: String)
    }

}
