/*
 * Fetches the user's rally participation history with an empty form and turns the reply's "result"
 * array into RallyModel items for the listener. The request starts in init. If "result" is absent
 * or JSON null, the listener gets an empty list. Otherwise each array element must hold all six
 * keys, or getString throws JSONException and no list is delivered.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.RallyModel
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 【ラリー参加履歴画面】外部接続処理
 *
 */
// 文言定義
private val API: String = "api/rally/get_participate_history" // 参加履歴

// 受取
private val GET_RESULT: String = "result" // 結果
private val GET_RALLY_ID: String = "rally_id" // ID
private val GET_RALLY_NAME: String = "rally_name" // 大会名
private val GET_RALLY_AREA: String = "area" // 開催地
private val GET_LIST_IMAGE: String = "list_image" // 一覧画像
private val GET_LIST_IMAGE_TIME_STAMP: String = "list_image_time" // 一覧画像タイムスタンプ
private val GET_PARTICIPANT_DATE: String = "participate_date" // 参加日

class GetParticipationHistory2Request(context: Context?,
                                      private val listener: GetParticipationHistory2Request.Listener) {

    /**
     * コールバック処理(view側へ渡す)
     *
     */
    interface Listener {
        fun onSuccess(participationHistoryList: List<RallyModel>)
    }

    init {
        Request(context, API, FormBody.Builder().build(), object : Request.Listener {
            @Throws(JSONException::class)
            override fun onSuccess(responseObject: JSONObject) {
                // 空処理
                if (responseObject.isNull(GET_RESULT)) {
                    listener.onSuccess(ArrayList())
                } else {
                    // If "result" is present but is not an array, for example an object,
                    // getJSONArray throws here.
                    val results = responseObject.getJSONArray(GET_RESULT)
                    val favoriteRallyList = ArrayList<RallyModel>()
                    val favoriteRallyLength = results.length()
                    for (i in 0 until favoriteRallyLength) {
                        val resultHandler = results.getJSONObject(i)
                        // Every field is read with getString, so one missing key in any entry
                        // stops the whole list.
                        val ls = RallyModel().apply {

                            // 大会基本情報
                            rallyId = resultHandler.getString(GET_RALLY_ID) // ID
                            rallyName = resultHandler.getString(GET_RALLY_NAME) // 大会名
                            rallyArea = resultHandler.getString(GET_RALLY_AREA) // 開催地
                            rallyListImage = resultHandler.getString(GET_LIST_IMAGE) // 一覧画像
                            rallyListImageTimeStamp = resultHandler.getString(GET_LIST_IMAGE_TIME_STAMP) // 一覧画像タイムスタンプ
                            participateDate = resultHandler.getString(GET_PARTICIPANT_DATE) // 参加日

                        }
                        // Items keep the server's array order; nothing here sorts them.
                        favoriteRallyList.add(ls)
                    }
                    listener.onSuccess(favoriteRallyList)
                }
            }
        })
    }
}
