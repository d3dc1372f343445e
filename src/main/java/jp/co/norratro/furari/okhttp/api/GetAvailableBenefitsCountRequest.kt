/*
 * Asks the server how many benefits are held for one rally by posting rally_id, then passes the
 * count to the listener as the string found at result.count.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject

private const val API = "api/benefit/get_having_benefit_count"

private const val GET_AVAILABLE_AWARD = "count"

private const val POST_RALLY_ID = "rally_id"

private const val GET_RESULT = "result"

class GetAvailableBenefitsCountRequest(context: Context?, private val rallyId: String, private val listener: Listener) {
    init {
        Request(context, API, post(), listener())
    }

    private fun post(): FormBody {
        return FormBody.Builder().add(POST_RALLY_ID, rallyId).build()
    }

    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            // The count is read with getString, so a numeric value such as 3 arrives as "3". A
            // missing result or count throws JSONException here.
            val result = responseObject.getJSONObject(GET_RESULT)
            listener.onSuccess(result.getString(GET_AVAILABLE_AWARD))
        }
    }

    interface Listener {
        @Throws(JSONException::class)
        fun onSuccess(availableBenefitsCount: String)
    }
}
