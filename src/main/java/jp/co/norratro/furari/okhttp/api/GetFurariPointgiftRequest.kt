/*
 * Fetches only the list of benefits the user holds and passes it to the caller as
 * FurariPointListModel rows. Init sends an empty form body and a listener to Request. The listener
 * reads the "result" object, hands its users_benefits array to getGift and calls onSuccess with
 * the list.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/furari_point/get_furari_users_benefits"

private const val GET_RESULT = "result"
private const val GET_LIST_GIFT = "users_benefits"

private const val GET_ID_BENEFIT_USER = "users_benefit_id"

private const val GET_URL = "form_url"
private const val GET_DAY_DED = "validity_period"

private const val GET_TITLE = "title"

internal class GetFurariPointgiftRequest(
    private val onSuccess: (List<FurariPointListModel>) -> Unit,
    context: Context?
) {

    init {
        val body = post()
        val listener = listener()
        Request(context, API, body, listener)
    }

    private fun post(): FormBody {
        return FormBody.Builder().build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(jsonObject: JSONObject) {
                val result = jsonObject.getJSONObject(GET_RESULT)
                println(jsonObject.toString(4))
                onSuccess(getGift(result, GET_LIST_GIFT))
            }
        }
    }

    /**
     * Builds the same row shape as benefitGet in GetFurariPointRequest: integer slot 2,
     * user-benefit id, title, form URL and validity period, with all other slots empty. Rows keep
     * server order, and an empty array yields an empty list. A missing key throws JSONException,
     * so onSuccess is not called.
     */
    private fun getGift(
        jsonObject: JSONObject,
        key: String
    ): List<FurariPointListModel> {
        val array = jsonObject.getJSONArray(key)
        val list: MutableList<FurariPointListModel> = mutableListOf()
        val arrayLength = array.length()
        for (arrayIndex in 0 until arrayLength) {
            val arrayJson = array.getJSONObject(arrayIndex)
            list.add(
                FurariPointListModel(
                    "",
                    arrayJson.getString(GET_ID_BENEFIT_USER),
                    "",
                    2,
                    "",
                    "",
                    "",
                    "",
                    "",
                    arrayJson.getString(GET_TITLE),
                    "",
                    "",
                    arrayJson.getString(GET_URL),
                    "",
                    "",
                    arrayJson.getString(GET_DAY_DED)
                )
            )
        }
        return list
    }
}
