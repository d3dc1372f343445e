/*
 * Requests the share image URL and share text for one checkpoint. Construction posts the
 * checkpoint_id form field to get_share_info. On success, the two strings from "result" go to the
 * onResponse lambda.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/checkpoint/get_share_info"

private const val POST_CHECKPOINT_ID = "checkpoint_id"

private const val GET_RESULT = "result"
private const val GET_IMAGE_URL = "share_image_url"
private const val GET_TEXT = "share_text"

class GetShareRequest(
    private val onResponse : (imagePath : String, text : String)->Unit,
    private val checkpointId : String,
    value : Context?
) {

    init{
        val post = post()
        val listener = listener()
        Request(value, API, post, listener)
    }

    /**
     * The checkpoint id is the only form field and is sent as given.
     */
    private fun post() : FormBody {
        return FormBody.Builder()
            .add(POST_CHECKPOINT_ID, checkpointId)
            .build()
    }

    private fun listener() = object : Request.Listener{
        override fun onSuccess(responseObject: JSONObject) {
            val result = responseObject.getJSONObject(GET_RESULT)
            val imagePath = result.getString(GET_IMAGE_URL)
            val text = result.getString(GET_TEXT)
            // Image URL comes first, then text. A missing key makes getString throw before
            // onResponse runs.
            onResponse(imagePath, text)
        }
        override fun onError() {
            super.onError()
        }
    }

}
