/*
 * Requests the list of released rallies as soon as it is constructed and passes each entry's main
 * image to the Listener.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context

import jp.co.norratro.furari.okhttp.Request

import okhttp3.FormBody

import org.json.JSONObject

private const val API = "api/rally/get_rally_list"
private const val POST_lIST = "type"
private const val POST_TYPE = "released"
private const val POST_lASTLATITUDE = "latitude"
private const val POST_lASTLONGITUDE = "longitude"
private const val GET_RESULT = "result"
private const val GET_MAIN_IMAGE = "main_image"

class GetFeatureListRequest(context: Context?, private val listener: Listener) {

    interface Listener {
        fun onSuccess(featureList: List<String>)
    }

    init {
        Request(context, API, post(), listener())
    }

    private fun post(): FormBody {
        return FormBody.Builder()
            .add(POST_lIST, POST_TYPE)
            .build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                val featureList = ArrayList<String>()
                // Items keep server order, and an empty result array gives an empty list. A
                // missing result or main_image key makes org.json throw here, before the Listener
                // is called.
                val jsonArray = responseObject.getJSONArray(GET_RESULT)
                for (i in 0 until jsonArray.length()) {
                    featureList.add(jsonArray.getJSONObject(i).getString(GET_MAIN_IMAGE))
                }
                listener.onSuccess(featureList)
            }
        }
    }
}
