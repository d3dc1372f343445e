/*
 * Sends the rally ID as a form post to the checkpoint-for-map endpoint as soon as an instance is
 * built, and turns the JSON reply into map models. The constructor stores its arguments, then
 * hands the form body and a reply callback to Request. That callback reads result.checkpoints,
 * builds one MapModel per entry and passes the list to the caller's Listener.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.map.MapModel
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/checkpoint/get_checkpoint_for_map"
private const val GET_CHECKPOINT = "checkpoints"
private const val GET_CHECKPOINT_NAME = "name"
private const val GET_LATITUDE = "latitude"
private const val GET_LONGITUDE = "longitude"
private const val GET_RESOURCE_NUMBER = "order_no"
private const val GET_RESULT = "result"
private const val GET_STAMPED_FLAG = "stamped_flag"
private const val POST_RALLY_ID = "rally_id"

/**
 * マップテーブル検索
 *
 */
internal class GetCheckPointMapRequest {
    
    private val rallyId: String
    private val listener: Listener
    
    internal constructor(context: Context?, rallyId: String, listener: Listener) {
        this.rallyId = rallyId
        this.listener = listener
        
        // Both fields must be set before this call, because post() reads rallyId here and the
        // callback later uses listener.
        Request(context, API, post(), listener())
    }
    
    private fun post(): FormBody {
        return FormBody.Builder()
                .add(POST_RALLY_ID, this.rallyId)
                .build()
    }
    
    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            val checkpoints = responseObject.getJSONObject(GET_RESULT).getJSONArray(GET_CHECKPOINT)
            
            val checkPointMapList = ArrayList<MapModel>()

            // チェックポイントのリストを綴る
            for(key in 0..checkpoints.length()-1) {

                val checkpoint = checkpoints.getJSONObject(key)

                // マップ用のモデルを作成
                val stampedFlag = checkpoint.getString(GET_STAMPED_FLAG)
                // The order number and name are joined, so order_no 3 with name Gate gives the
                // title "3. Gate"; getString throws if either key is absent.
                val title    = checkpoint.getString(GET_RESOURCE_NUMBER) + ". " + checkpoint.getString(GET_CHECKPOINT_NAME)
                val latitude  = checkpoint.getString(GET_LATITUDE)
                val longitude = checkpoint.getString(GET_LONGITUDE)

                // リストに追加
                checkPointMapList.add(MapModel(stampedFlag, title, latitude, longitude))
            }

            listener.onSuccess(checkPointMapList)
        }
    }
    
    interface Listener {
        fun onSuccess(checkPointMapList: List<MapModel>)
    }
}
