/*
 * Fetches the user's point history as soon as it is constructed and turns each entry of
 * result.point_history into a FurariPointListModel, passing them as one list to the onSuccess
 * lambda. The history extension reads date, point and description as strings for each entry. Each
 * row also gets a background colour resource from isBackColor, and all other model fields are
 * empty strings.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context

import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel

import okhttp3.FormBody

import org.json.JSONArray
import org.json.JSONObject

private const val API ="api/furari_point/get_furari_point_history"
private const val GET_RESULT = "result"
private const val GET_LIST_HISTORY = "point_history"
private const val GET_DATE = "date"
private const val GET_POINT = "point"
private const val GET_BODY = "description"

class GetFurariPointHistoryRequest(private val onSuccess: (List<FurariPointListModel>) -> Unit, context: Context?) {

    init {
        Request(context, API, post(), listener())
    }

    private fun post(): FormBody {
        return FormBody.Builder()
            .build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(j: JSONObject) {
                val result = j.getJSONObject(GET_RESULT)
                println(j.toString(4))
                // history is called on the result object, so point_history must sit inside result,
                // not at the top level.
                onSuccess(result.history(GET_LIST_HISTORY))
            }
        }
    }

    private fun JSONObject.history(value: String): List<FurariPointListModel> {
        val history: MutableList<FurariPointListModel> = mutableListOf()
        // An empty point_history array yields an empty list.
        val jsonArray: JSONArray = getJSONArray(value)
        val length = jsonArray.length()

        for(i in 0 until length) {
            val jsonObject = jsonArray.getJSONObject(i)
            // The colour depends only on the index, so rows alternate in list order whatever their
            // contents.
            val backColor = isBackColor(i)
            val date= jsonObject.getString(GET_DATE)
            val point = jsonObject.getString(GET_POINT)
            val description = jsonObject.getString(GET_BODY)
            // Arguments are positional: backColor is fourth, description tenth, point fifteenth
            // and date sixteenth of nineteen. Any change to the model's constructor order must be
            // mirrored here.
            history.add(FurariPointListModel(
                "",
                "",
                "",
                backColor,
                "",
                "",
                "",
                "",
                "",
                description,
                "",
                "",
                "",
                "",
                point,
                date,
                "",
                "",
                ""
            ))
        }
        return history
    }

    /**
     * Even positions get color20 and odd ones color21: index 0 gives color20, 1 gives color21, 2
     * gives color20 again.
     */
    private fun isBackColor(posi: Int): Int {
        return if(posi % 2 == 0) {
            R.color.color20
        } else {
            R.color.color21
        }
    }
}
