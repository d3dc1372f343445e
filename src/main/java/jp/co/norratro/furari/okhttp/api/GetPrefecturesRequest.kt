/*
 * Fetches the prefecture list and returns it as two parallel lists of ids and names. init sends an
 * empty form to the get_prefectures path. The listener walks the result array once, filling both
 * lists in step before handing them to the caller's Listener.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

class GetPrefecturesRequest(context: Context?,
                            private val listener: Listener){

    init {
        val post = FormBody.Builder().build()
        Request(context, API, post,listener())
    }

    private fun listener() =
            object : Request.Listener {
                override fun onSuccess(responseObject: JSONObject){
                    var prefectureIdList = ArrayList<String>()
                    var prefectureNameList = ArrayList<String>()
                    val resultArray = responseObject.getJSONArray(GET_RESULT)
                    // Both lists grow together per index, so position i in each describes the same
                    // prefecture; an empty array delivers two empty lists, and a missing id or
                    // name throws JSONException.
                    for (i in 0 until resultArray.length()) {
                        val prefectureId = resultArray.getJSONObject(i).getString(GET_ID)
                        prefectureIdList.add(prefectureId)
                        val prefectureName =  resultArray.getJSONObject(i).getString(GET_NAME)
                        prefectureNameList.add(prefectureName)
                    }
                    listener.onSuccess(prefectureIdList,prefectureNameList)
                }
            }

    interface Listener{
        fun onSuccess(prefectureIdList:ArrayList<String>,prefectureNameList:ArrayList<String>)
    }

}

private const val API = "api/area/get_prefectures"
private const val GET_RESULT = "result"
private const val GET_ID = "id"
private const val GET_NAME = "name"
