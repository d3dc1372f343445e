/*
 * Fetches the keyword stamp question for a checkpoint and delivers it as a KeyWordModel.
 * Construction posts the checkpoint id through Request. The reply's result object is copied field
 * by field into the model, with its selects array turned into a list of strings.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

private const val API: String = "api/stamp/get_keyword_stamp_question"
private const val POST_CHECK_POINT_ID: String = "checkpoint_id"
private const val GET_RESULT: String = "result"
private const val GET_TYPE: String = "type"
private const val GET_IMAGE: String = "image"
private const val GET_IMAGE_TIME_STAMP: String = "image_time"
private const val GET_DESCRIPTION: String = "description"
private const val GET_URL: String = "url"
private const val GET_SELECTS: String = "selects"

class GetKeyWordRequest(context: Context?, private val checkPointId: String, private val listener: Listener) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post() = FormBody.Builder()
        .add(POST_CHECK_POINT_ID, checkPointId)
        .build()

    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            val result = responseObject.getJSONObject(GET_RESULT)
            result.toString(4).apply { println(this) }
            // Arguments are positional, so the description from the reply lands in the model's
            // question field. Every key is read with getString or getJSONArray, and a missing one
            // throws JSONException before the listener is called.
            listener.onSuccess(
                KeyWordModel(
                    result.getString(GET_TYPE),
                    result.getString(GET_IMAGE),
                    result.getString(GET_IMAGE_TIME_STAMP),
                    result.getString(GET_DESCRIPTION),
                    result.getString(GET_URL),
                    result.getJSONArray(GET_SELECTS).getSelectList()
                )
            )
        }
    }

    /**
     * Reads each element with getString and keeps the array order.
     */
    private fun JSONArray.getSelectList(): MutableList<String> {
        val result = arrayListOf<String>()

        for (i in 0 until length()) {
            result.add(getString(i))
        }

        return result
    }

    interface Listener {
        fun onSuccess(keyWordModel: KeyWordModel)
    }

    /**
     * Every field has an empty default, so an instance can be created without any reply data.
     */
    open class KeyWordModel(
        val type: String = "",
        val image: String = "",
        val imageTimeStamp: String = "",
        val question: String = "",
        val url: String = "",
        val selectList: MutableList<String> = arrayListOf()
    )
}
