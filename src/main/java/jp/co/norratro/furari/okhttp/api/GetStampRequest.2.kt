/*
 * Sends a stamp claim for one checkpoint of a rally and turns the server reply into listener
 * callbacks. Constructing the object does all the work. The init block builds a form from the
 * seven inputs, wraps the caller's Listener in a Request.Listener, and passes both to Request with
 * the endpoint path. If the reply's result object has code "1", the adapter reads the checkpoint
 * name, the popup content and the reset message, then calls onSuccess. Any other code sends the
 * server's message to onError.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import android.util.Log
import jp.co.norratro.furari.handle.ExplanationHandle
import jp.co.norratro.furari.handle.ResetExplanationHandle
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject
import java.io.File

class GetStampRequest(
    context: Context?,
    answer: String,
    latitude: String,
    longitude: String,
    qr: String?,
    checkpoint_id: String,
    rally_id: String,
    token: String,
    private val listener: Listener
) {
    /**
     * These are the callbacks the caller implements. The reply handler calls onSuccess and
     * onError. clearPath is a default method that only forwards to onClearPath, so implementers
     * supply onClearPath and callers can use either.
     */
    interface Listener {
        fun clearPath() {
            onClearPath()
        }

        /**
         * The reply handler always passes enqueteFlag, resetMessage, musicUrl, musicUpdateTime and
         * popupMessage as empty strings, and never passes null for the two lambdas. The reset text
         * itself arrives inside resetHandle.
         */
        fun onSuccess(
            result: String,
            checkPointName: String,
            explanationHandle: ExplanationHandle,
            resetHandle: ResetExplanationHandle,
            enqueteFlag: String,
            resetMessage: String,
            musicUrl: String,
            musicUpdateTime: String,
            popupMessage: String,
            musicReset: (() -> Unit)?,
            onClearPath: (() -> Unit)?
        )

        fun onError(error: String)
        fun onClearPath()
    }

    interface MusicListener {
        fun onMusicLoaded(musicFile: File, musicExpires: Int)
    }


    /**
     * The local listener shadows the constructor property, so this.listener is needed to reach the
     * caller's Listener. Both the form and the adapter must exist before Request is constructed.
     */
    init {
        val post: FormBody = post(answer, latitude, longitude, qr, checkpoint_id, rally_id, token)
        val listener: Request.Listener = listener(this.listener)
        Request(context, API, post, listener)
    }

    /**
     * Every field is always added, once per key. Because qr.toString() is used, a null qr is sent
     * as the text null rather than leaving the field out.
     */
    private fun post(
        answer: String, latitude: String, longitude: String,
        qr: String?, checkpoint_id: String, rally_id: String, token: String
    ): FormBody {
        return FormBody.Builder()
            .add(POST_ANSWER, answer)
            .add(POST_LATITUDE, latitude)
            .add(POST_LONGITUDE, longitude)
            .add(POST_QR, qr.toString())
            .add(POST_CHECKPOINT_ID, checkpoint_id)
            .add(POST_RALLY_ID, rally_id)
            .add(POST_TOKEN, token)
            .build()
    }



    /**
     * Adapts Request's JSON callback to this class's Listener. getJSONObject and getString throw
     * JSONException when a key is missing. A code "1" reply that lacks any of the fifteen fields
     * read below therefore throws before either callback runs.
     */
    private fun listener(
        listener: Listener
    ): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                val resultObject = responseObject.getJSONObject(
                    GET_RESULT
                )
                val result = resultObject.getString("code")
                Log.d("GetStampRequest", "responseobeject: $responseObject")
                // The code is compared as text. getString also turns an integer 1 into "1", so
                // either form counts as success. Every other value, such as "0" or "2", takes the
                // error branch.
                if (result == "1") {
                    val checkPointName = resultObject.getString(
                        GET_CHECK_POINT_NAME
                    )
                    // The thirteen popup fields are passed by position, so this order must match
                    // ExplanationHandle's parameters: title and body; then path, time and flag for
                    // sound, movie and image; then button name and flag.
                    val explanationHandle = ExplanationHandle(
                        resultObject.getString(
                            GET_EXPLANATION_TITLE
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_BODY
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_MUSIC_URL
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_MUSIC_TIME
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_MUSIC_FLAG
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_MOVER_URL
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_MOVER_TIME
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_MOVER_FLAG
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_IMAGE_URL
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_IMAGE_TIME
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_IMAGE_FLAG
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_BUTTON_TITLE
                        ),
                        resultObject.getString(
                            GET_EXPLANATION_BUTTON_FLAG
                        )
                    )
                    val resetHandle = ResetExplanationHandle(
                        resultObject.getString(
                            GET_RESET_MESSAGE
                        )
                    )

                    // Both lambdas call clearPath, which calls the caller's onClearPath. Invoking
                    // either one therefore has the same effect.
                    listener.onSuccess(
                        result,
                        checkPointName,
                        explanationHandle,
                        resetHandle,
                        enqueteFlag = "",
                        resetMessage = "",
                        musicUrl = "",
                        musicUpdateTime = "",
                        popupMessage = "",
                        musicReset = { listener.clearPath() },
                        onClearPath = { listener.clearPath() }
                    )
                } else {
                    // A failure reply must still carry a message in its result object. Otherwise
                    // getString throws and onError is never called.
                    val errorMsg = resultObject.getString("message")
                    listener.onError(errorMsg)
                }
            }
        }
    }

    companion object {
        /**
         * Relative endpoint path handed to Request. Unlike the other request files, it lives in
         * the companion object instead of at file level.
         */
        private const val API = "api/raly/get_stamp"
    }
}

/**
 * Top-level private constants are visible only inside their own file. That is why several request
 * files can each declare keys such as GET_RESULT or POST_RALLY_ID without clashing.
 */
private const val POST_ANSWER = "answer"
private const val POST_LATITUDE = "latitude"
private const val POST_LONGITUDE = "longitude"
private const val POST_QR = "qr"
private const val POST_CHECKPOINT_ID = "checkpoint_id"
private const val POST_RALLY_ID = "rally_id"
private const val POST_TOKEN = "token"
/**
 * result wraps the whole payload. The add_popup_* keys below feed ExplanationHandle in the order
 * listed in the reply handler.
 */
private const val GET_RESULT = "result"
private const val GET_CHECK_POINT_NAME = "checkpoint_name"
private const val GET_EXPLANATION_TITLE = "add_popup_title"
private const val GET_EXPLANATION_BODY = "add_popup_text"
private const val GET_FLAG_ENQUETE = "enquete_popup_flag"
private const val GET_EXPLANATION_MUSIC_URL = "add_popup_sound_path"
private const val GET_EXPLANATION_MUSIC_TIME = "add_popup_sound_time"
private const val GET_EXPLANATION_MUSIC_FLAG = "add_popup_sound_flag"
private const val GET_EXPLANATION_MOVER_URL = "add_popup_movie_path"
private const val GET_EXPLANATION_MOVER_TIME = "add_popup_movie_time"
private const val GET_EXPLANATION_MOVER_FLAG = "add_popup_movie_flag"
private const val GET_EXPLANATION_IMAGE_URL = "add_popup_image_path"
private const val GET_EXPLANATION_IMAGE_TIME = "add_popup_image_time"
private const val GET_EXPLANATION_IMAGE_FLAG = "add_popup_image_flag"
private const val GET_EXPLANATION_BUTTON_TITLE = "add_popup_button_name"
private const val GET_EXPLANATION_BUTTON_FLAG = "add_popup_flag"
private const val GET_ID_RALLY = "rally_id"
private const val GET_NAME_RALLY = "rally_name"
private const val GET_RESET_MESSAGE = "reset_message"
private const val GET_POPUP_MESSAGE = "popup_message"
private const val GET_MUSIC_URL = "m3u8_file"
private const val GET_MUSIC_URL_TIME = "m3u8_file_time"
