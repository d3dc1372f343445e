/*
 * Fetches the ranking list. Constructing the class builds an empty form body and a response
 * listener, and hands both with the ranking endpoint to Request. On success, the listener takes
 * the "ranking" array inside "result" and converts each entry to a RankingModel with an
 * alternating row colour and a tier label. It then passes the finished list to onSuccess.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.RankingModel
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/my_page/get_ranking_data"

private const val GET_RESULT = "result"
private const val GET_LIST_RANKING = "ranking"
private const val GET_RANKING = "rank"
private const val GET_STATU = "rank_status"
private const val GET_NAME = "nickname"
private const val GET_STAMP_AND_KM = "stamp_and_distance"

class GetRankingRequest(
    private val onSuccess : (datum : List<RankingModel>)->Unit,
    value : Context?
) {

    /**
     * Request is created as a side effect of construction, so creating an instance is the only
     * step a caller takes.
     */
    init{
        val post = post()
        val listener = listener()
        Request(value, API, post, listener)
    }

    private fun post() : FormBody {
        return FormBody.Builder()
            .build()
    }

    private fun listener() = object : Request.Listener{
        override fun onSuccess(j: JSONObject) {
            // getJSONObject and getJSONArray throw JSONException if "result" or its "ranking"
            // array is missing or of another type.
            val result = j.getJSONObject(GET_RESULT)
            val data = result.ranking(GET_LIST_RANKING)
            onSuccess(data)
        }
        override fun onError() {
            super.onError()
        }

    }

    /**
     * Rows keep the array's order and an empty array gives an empty list. Any entry lacking one of
     * the four string keys makes getString throw.
     */
    private fun JSONObject.ranking(key : String) : List<RankingModel>{
        val result = mutableListOf<RankingModel>()
        val array = getJSONArray(key)
        val count = array.length()
        for (i in 0 until count){
            val data = array.getJSONObject(i)
            // Colour depends on position only: index 0 gets color20, 1 gets color21, and 2 gets
            // color20 again.
            val color = isBackColor(i)
            val ranking = data.getString(GET_RANKING)
            val statu = data.rankStatusName(GET_STATU)
            val name = data.getString(GET_NAME)
            val stampAndKm = data.getString(GET_STAMP_AND_KM)
            result.add(
                RankingModel(
                    color,
                    ranking,
                    statu,
                    name,
                    stampAndKm
                )
            )
        }
        return result
    }

    // Alternating row background colour
    private fun isBackColor(value : Int) : Int {
        return when (value % 2 == 0){
            true -> R.color.color20
            false -> R.color.color21
        }
    }

    private fun JSONObject.rankStatusName(key : String) : String {
        // Codes "1" to "4" become the four named tier labels, and any other status string falls
        // back to the regular label.
        return when (getString(key)){
            "1" -> "ダイヤモンド"
            "2" -> "ゴールド"
            "3" -> "シルバー"
            "4" -> "ブロンズ"
            else -> "レギュラー"
        }
    }

}
