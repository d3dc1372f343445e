/*
 * Asks the server for the user's rally participation history and returns it as a list of
 * ParticipationHistoryModel. The constructor passes an empty form body, the endpoint path and an
 * anonymous Request.Listener to Request. That listener's onSuccess turns the response's result
 * array into models and forwards them to the caller's Listener.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.ParticipationHistoryModel
import okhttp3.FormBody
import org.json.JSONObject

/**
 * All work starts in init, so constructing an instance is what issues the call; there is no
 * separate method to invoke.
 */
class GetParticipationHistoryRequest(context: Context?, private val listener: Listener) {
    init {
        val post = FormBody.Builder().build()
        Request(context, API, post, listener())
    }

    private fun listener() =
            object : Request.Listener {
                override fun onSuccess(responseObject: JSONObject) {
                    // リクエスト成功
                    val resultArray = responseObject.getJSONArray(GET_RESULT)
                    val jsonList = ArrayList<ParticipationHistoryModel>()
                    (0 until resultArray.length()).mapTo(jsonList) {
                        val result = resultArray.getJSONObject(it)
                        val rallyId = result.getString(GET_RALLY_ID)
                        val rallyName = result.getString(GET_RALLY_NAME)
                        val rallyImageUrl = result.getString(GET_LIST_IMAGE)
                        val uploadTime = result.getString(GET_LIST_IMAGE_TIME_STAMP)
                        val participantDate = result.getString(GET_PARTICIPANT_DATE)
                        // Arguments are positional: the image URL precedes its timestamp, and the
                        // participation date comes last.
                        ParticipationHistoryModel(rallyId, rallyName, rallyImageUrl, uploadTime, participantDate)
                    }
                    listener.onSuccess(jsonList)
                }
            }

    interface Listener {
        fun onSuccess(participationHistoryList: List<ParticipationHistoryModel>)
    }
}

private const val API = "api/rally/get_participate_history"
private const val GET_RESULT = "result"
private const val GET_RALLY_ID = "rally_id"
private const val GET_RALLY_NAME = "rally_name"
private const val GET_PARTICIPANT_DATE = "participate_date"
private const val GET_LIST_IMAGE = "list_image"
private const val GET_LIST_IMAGE_TIME_STAMP = "list_image_time"
