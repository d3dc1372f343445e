/*
 * Posts a benefit id to the drawing endpoint and reports the outcome to onSuccess. The callback
 * receives the popup message and whether "drawing_result" equals "1", both read from the
 * response's "result" object.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/furari_point/drawing_furari_benefit"

private const val POST_ID_BENEFIT = "benefit_id"

private const val GET_RESULT = "result"
private const val GET_RAFFLE = "drawing_result"
private const val GET_MESSAGE = "popup_message"

class PostFurariPointRaffleRequest(
    private val onSuccess: (message: String, raffle: Boolean) -> Unit,
    private val id: String,
    context: Context?
) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post() = FormBody.Builder()
        .add(POST_ID_BENEFIT, id)
        .build()

    private fun listener() = object : Request.Listener {

        override fun onSuccess(response: JSONObject) {
            val json = response.getJSONObject(GET_RESULT)

            println(response.toString(4))

            onSuccess(json.getString(GET_MESSAGE), json.raffle(GET_RAFFLE))
        }
    }

    /**
     * Compares the field's string value with "1", so "1" yields true and "0" or any other value
     * yields false. A missing key throws JSONException from getString.
     */
    private fun JSONObject.raffle(value: String) = getString(value) == "1"
}
