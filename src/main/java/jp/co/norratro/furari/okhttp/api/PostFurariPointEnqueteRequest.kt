/*
 * Submits an enquete answer for a rally by posting the rally id, the star rating as "assessment"
 * and the comment text as form fields. It then passes the popup message from the response's
 * "result" object to onSuccess. Only onSuccess is overridden, so the caller gets no failure
 * callback.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/furari_point/answer_furari_enquete"

private const val POST_ID_RALLY = "rally_id"
private const val POST_STAR = "assessment"
private const val POST_ENQUETE = "comment"

private const val GET_RESULT = "result"
private const val GET_MESSAGE = "popup_message"

class PostFurariPointEnqueteRequest(
    private val onSuccess: (message: String) -> Unit,
    private val id: String,
    private val star: String,
    private val enquete: String,
    context: Context?
) {
    init {
        Request(context, API, post(), listener())
    }

    /**
     * star and enquete are sent exactly as given, and no range or emptiness check happens here.
     */
    private fun post() = FormBody.Builder()
        .add(POST_ID_RALLY, id)
        .add(POST_STAR, star)
        .add(POST_ENQUETE, enquete)
        .build()

    private fun listener() = object : Request.Listener {
        override fun onSuccess(response: JSONObject) {
            val json = response.getJSONObject(GET_RESULT)

            // Prints the whole response with a four-space indent to standard output before the
            // callback runs.
            println(response.toString(4))

            onSuccess(json.getString(GET_MESSAGE))
        }
    }
}
