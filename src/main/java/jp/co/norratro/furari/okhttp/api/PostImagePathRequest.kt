/*
 * Saves a file path for a checkpoint by posting the checkpoint id and path as form fields. On
 * success it prints the "result" object and calls onRespose, which receives no data.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/checkpoint/save_native_file_path"

private const val POST_CHECKPOINT_ID = "id"
private const val POST_PATH = "path"

class PostImagePathRequest(
    private val onRespose: () -> Unit,
    checkpointId: String,
    path: String,
    context: Context?
) {
    init {
        // The body is built straight from constructor parameters, so neither value is kept as a
        // field.
        Request(context, API, post(checkpointId, path), listener())
    }

    private fun post(checkpointId: String, path: String) =
        FormBody.Builder()
            .add(POST_CHECKPOINT_ID, checkpointId)
            .add(POST_PATH, path)
            .build()

    private fun listener() = object : Request.Listener {
        override fun onSuccess(response: JSONObject) {
            val json = response.getJSONObject("result")

            println(json.toString(4))

            onRespose()
        }
    }
}
