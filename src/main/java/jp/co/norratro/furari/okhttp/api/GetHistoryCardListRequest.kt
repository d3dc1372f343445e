/*
 * Loads a rally's stamp history and turns it into HistoryCardModel rows for the callback.
 * Construction posts the rally id through Request. The reply's result holds a loop count plus one
 * JSON array per loop, and these arrays are flattened in loop order, with loopCountText supplying
 * a heading for the first row of each loop.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.HistoryCardModel
import okhttp3.FormBody
import org.json.JSONObject

private const val API: String = "api/stamp/get_stamp_history"
private const val POST_RALLY_ID: String = "rally_id"
private const val GET_RESULT = "result"
private const val GET_LOOP_COUT = "loop_count"
private const val GET_DATE = "stamped_date"
private const val GET_CHECKPOINT_NAME = "checkpoint_name"
private const val GET_STAMP_IMAGE = "stamp_image"
private const val GET_STAMP_IMAGE_TIME = "stamp_image_time"
private const val GET_STAMP_IMAGE_URL = "stamp_url"

class GetHistoryCardListRequest(private val onResponse: (List<HistoryCardModel>) -> Unit, private val rallyId: String, private val context: Context?) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post() = FormBody.Builder()
        .add(POST_RALLY_ID, rallyId)
        .build()

    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            onResponse.invoke(
                arrayListOf<HistoryCardModel>().apply {
                    responseObject.toString(4).apply { println(this) }
                    val result = responseObject.getJSONObject(GET_RESULT)
                    // One array per loop, keyed "1" up to the loop count
                    for (i in 1..(result.getString(GET_LOOP_COUT).toInt())) {
                        result.getJSONArray(i.toString()).apply {
                            for (i2 in 0 until this.length()) {
                                getJSONObject(i2).apply {
                                    toString(4).apply { println(this) }
                                    // Each stamp becomes one row. The heading appears only on its
                                    // loop's first stamp (index 0) and is empty otherwise, the
                                    // date and checkpoint name are joined by a newline, and the
                                    // image, image time and URL travel together as a Triple.
                                    add(
                                        HistoryCardModel(
                                            if (i2 == 0) loopCountText(i.toString()) else "",
                                            this.getString(GET_DATE) + "\n" + this.getString(GET_CHECKPOINT_NAME),
                                            Triple(this.getString(GET_STAMP_IMAGE), this.getString(GET_STAMP_IMAGE_TIME), this.getString(GET_STAMP_IMAGE_URL))
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Without a context there are no resources, so the heading is empty. Loops 1 to 3 each have
     * their own string, and any other count, such as "4", is formatted into text117.
     */
    private fun loopCountText(count: String): String {
        context ?: return ""

        when(count) {
            "1" -> return context.getString(R.string.text126)
            "2" -> return context.getString(R.string.text127)
            "3" -> return context.getString(R.string.text128)
        }

        return context.getString(R.string.text117, count)
    }
}
