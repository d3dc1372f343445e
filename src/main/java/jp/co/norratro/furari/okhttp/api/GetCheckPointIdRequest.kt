/*
 * Resolves a checkpoint id for a stamp and reports it through Listener. When the caller already
 * has an id, init calls back at once with an empty stamp image and time. Otherwise it passes
 * Request a form body holding the QR code and relays checkpoint_id, stamp_image and
 * stamp_image_time from the result.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/stamp/qr_validation"
private const val POST_QR_CODE = "qr"
private const val GET_RESULT = "result"
private const val GET_CHECKPOINT_ID = "checkpoint_id"
private const val GET_STAMP_IMAGE = "stamp_image"
private const val GET_STAMP_IMAGE_TIME = "stamp_image_time"

class GetCheckPointIdRequest(
    context: Context?,
    checkPointId: String?,
    private val qrCode: String,
    private val listener: Listener
) {
    init {
        if (checkPointId == null) {
            Request(
                context,
                "api/stamp/qr_validation",
                post(),
                listener()
            )
        } else {
            // This callback runs synchronously inside the constructor, before the caller gets the
            // instance back.
            listener.onSuccess(checkPointId, "", "")
        }
    }

    private fun post(): FormBody {
        return FormBody.Builder()
            .add("qr", qrCode)
            .build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                // A missing key throws JSONException, so listener.onSuccess is then not called.
                val json = responseObject.getJSONObject("result")
                listener.onSuccess(
                    json.getString("checkpoint_id"),
                    json.getString("stamp_image"),
                    json.getString("stamp_image_time")
                )
            }
        }
    }

    interface Listener {
        fun onSuccess(checkPointId: String, stampImageUrl: String, stampImageTime: String)
    }
}
