/*
 * Stamps a rally card through one of several endpoints chosen by the caller's api argument.
 * Construction clears the shared QR code held by QRCodeReaderDialog and builds the form fields
 * that endpoint needs, reading the last GPS coordinates for the keyword and QR variants. It then
 * hands the body and a listener to Request. The listener turns the reply into popup and reset
 * messages, an m3u8 URL, an ExplanationModel holding the extra popup's button, image, movie and
 * sound settings, and a Triple of survey flag, rally id and rally name. All of these are delivered
 * through Listener.onSuccess.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.dialog.QRCodeReaderDialog
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.system.GPS
import okhttp3.FormBody
import org.json.JSONObject

class GetStampRequest(
    context : Context?,
    private val api : String,
    private val rallyId : String,
    private val checkPointId : String,
    value : String,
    private val listener : Listener
) {

    /**
     * Each constant serves both as the path given to Request and as the selector that post()
     * switches on.
     */
    companion object{
        const val API_DIGITAL_STAMP = "api/stamp/stamping_rally_card"
        const val API_KEY_WORD = "api/stamp/stamping_rally_card_keyword_stamp"
        const val API_GPS = "api/stamp/stamping_rally_card_qr"
        const val API_QR = "qr"
    }

    init{
        // The shared qrCode is reset on every construction, for every endpoint, before the body is
        // built.
        QRCodeReaderDialog.qrCode = ""
        val post = post(api, value).build()
        val listener = listener()
        Request(context, api, post, listener)
    }

    // Form fields depend on which stamping endpoint is called
    private fun post(api : String, value : String) : FormBody.Builder {
        // The meaning of value depends on the endpoint: a token for the digital stamp, the keyword
        // answer for API_KEY_WORD, and the QR content for API_GPS. Any other api, API_QR included,
        // leaves the builder with no fields.
        val post = FormBody.Builder()
        when (api){
            API_DIGITAL_STAMP -> {
                post.add("rally_id", rallyId)
                post.add("checkpoint_id", checkPointId)
                post.add("token", value)
            }
            API_KEY_WORD -> {
                post.add("checkpoint_id", checkPointId)
                post.add("answer", value)
                // Coordinates are read from GPS at the moment this object is constructed.
                post.add("latitude", GPS.lastLatitude)
                post.add("longitude", GPS.lastLongitude)
            }
            API_GPS -> {
                post.add("qr", value)
                post.add("latitude", GPS.lastLatitude)
                post.add("longitude", GPS.lastLongitude)
                post.add("checkpoint_id", checkPointId)
                post.add("rally_id", rallyId)

            }
        }
        return post
    }

    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            // Dumps the full response to standard output before parsing.
            println(responseObject.toString(4))
            // isNull is true both when "result" is absent and when it is JSON null. Either way,
            // the caller still gets a callback with empty strings, a default ExplanationModel and
            // Triple(false, "", "").
            when (responseObject.isNull("result")){
                true -> listener.onSuccess(
                    "",
                    "",
                    "",
                    ExplanationModel(),
                    Triple(
                        false,
                        "",
                        ""
                    )
                )
                false -> {
                    val result = responseObject.getJSONObject("result")
                    println(result.toString(4))
                    // A null m3u8_file gives "". A non-empty path gets m3u8_file_time appended as
                    // a query, e.g. "a.m3u8" with time "120" becomes "a.m3u8?t=120". An empty path
                    // is kept as is.
                    val musicUrl = when (result.isNull("m3u8_file")){
                        true -> ""
                        false -> {
                            val file = result.getString("m3u8_file")
                            when (file.isNotEmpty()){
                                true -> file + "?t=" + result.getString("m3u8_file_time")
                                false -> file
                            }
                        }
                    }
                    // Every key from here on is read with getString, so a reply missing any of
                    // them throws JSONException and the Listener is never called.
                    val popupMessage = result.getString("popup_message")
                    val resetMessage = result.getString("reset_message")
                    val explanationMassage = result.isExplanationButtonFlag("add_popup_flag", "add_popup_button_name")
                    val explanationImage = result.isExplanationImageFlag("add_popup_image_flag", "add_popup_image_path", "add_popup_image_time")
                    val explanationMover = result.isExplanationMoverFlag("add_popup_movie_flag", "add_popup_movie_path", "add_popup_movie_time")
                    val explanationMusic = result.isExplanationMusicFlag("add_popup_sound_flag", "add_popup_sound_path", "add_popup_sound_time")
                    val explanationTitle = result.getString("add_popup_title")
                    val explanationBody = result.getString("add_popup_text")
                    // Only "1" turns the survey flag on, while rally_id and rally_name fill the
                    // other two Triple slots.
                    val isQuest = result.getString("enquete_popup_flag")
                    val questId = result.getString("rally_id")
                    val enquteTile = result.getString("rally_name")
                    listener.onSuccess(
                        popupMessage,
                        resetMessage,
                        musicUrl,
                        ExplanationModel(
                            explanationMassage,
                            explanationImage,
                            explanationMover,
                            explanationMusic,
                            explanationTitle,
                            explanationBody
                        ),
                        Triple(
                            isQuest == "1",
                            questId,
                            enquteTile
                        )
                    )
                }
            }
        }
        override fun onError() {
            super.onError()
        }
    }

    /**
     * The flag is true only for the exact string "1", and the button name is returned whatever the
     * flag is.
     */
    private fun JSONObject.isExplanationButtonFlag(flagKey : String, textKey : String) : Pair<Boolean, String> {
        return Pair(
            getString(flagKey) == "1",
            getString(textKey)
        )
    }

    /**
     * Returns (flag == "1", path, time). The movie and sound helpers below apply the same rule to
     * their own keys.
     */
    private fun JSONObject.isExplanationImageFlag(flagKey: String, pathKey : String, timeKey : String) : Triple<Boolean, String, String> {
        return Triple(
            getString(flagKey) == "1",
            getString(pathKey),
            getString(timeKey)
        )
    }

    private fun JSONObject.isExplanationMoverFlag(flagKey: String, pathKey : String, timeKey : String) : Triple<Boolean, String, String> {
        return Triple(
            getString(flagKey) == "1",
            getString(pathKey),
            getString(timeKey)
        )
    }

    private fun JSONObject.isExplanationMusicFlag(flagKey: String, pathKey : String, timeKey : String) : Triple<Boolean, String, String>{
        return Triple(
            getString(flagKey) == "1",
            getString(pathKey),
            getString(timeKey)
        )
    }

    /**
     * The last parameter is (show survey, rally id, rally name), as built in the listener above.
     */
    interface Listener{
        fun onSuccess(
            popupMessage : String,
            resetMessage : String,
            musicUrl : String,
            explanation : ExplanationModel,
            anquet : Triple<Boolean, String, String>
        )
    }

}
