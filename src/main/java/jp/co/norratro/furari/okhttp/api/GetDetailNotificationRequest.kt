/*
 * Fetches the detail of one push notification by its record ID and fills the result into the
 * NotificationModel the caller passed in. The constructor fires the request at once. The callback
 * copies the rally ID, read flag, contact and body/image fields onto that same model and turns the
 * children array into a list of smaller NotificationModels. It then hands the updated model back
 * through Listener.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

private const val API = "api/push_notification/get_push_notification"
private const val GET_ADDITIONAL_LIST = "children"
private const val GET_ADDITIONAL_RALLY_ID = "introduce_rally_id"
private const val GET_BODY = "body"
private const val GET_BODY2 = "body2"
private const val GET_IMAGE = "image"
private const val GET_IMAGE2 = "image2"
private const val GET_RALLY_ID = "rally_id"
private const val GET_READ_FLAG = "read_flag"
private const val GET_RESULT = "result"
private const val GET_TEL = "tel"
private const val GET_URL = "url"
private const val POST_NOTIFICATION_ID = "push_notification_record_id"

/**
 * プッシュ通知テーブル 詳細取得
 *
 */
internal class GetDetailNotificationRequest {
    
    /**
     * This is the caller's own instance, updated in place rather than rebuilt, so the object
     * returned through Listener is the one that was passed in.
     */
    private val notificationModel: NotificationModel
    private val listener: Listener
    
    
    internal constructor(context: Context?, notificationModel: NotificationModel, listener: Listener) {
        this.notificationModel = notificationModel
        this.listener = listener
        
        Request(context, API, post(), listener())
    }
    
    private fun post(): FormBody {
        return FormBody.Builder()
                .add(POST_NOTIFICATION_ID, this.notificationModel.notificationId)
                .build()
    }
    
    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {

            // Writes the whole reply to standard output with four-space indentation before any
            // parsing.
            println(responseObject.toString(4))

            val result = responseObject.getJSONObject(GET_RESULT)

            val rallyId = result.getString(GET_RALLY_ID)

            // Fields are assigned as they are read, so if a later key is missing and getString
            // throws, the fields set up to that point stay changed on the model.
            notificationModel.rallyId = rallyId

            val readFlag = result.getString(GET_READ_FLAG)
            notificationModel.readFlag = readFlag

            val tel = result.getString(GET_TEL)
            notificationModel.tel = tel

            val url = result.getString(GET_URL)
            notificationModel.url = url

            val body01 = result.getString(GET_BODY)
            notificationModel.body01 = body01

            val image01 = result.getString(GET_IMAGE)
            notificationModel.image01 = image01

            val body02 = result.getString(GET_BODY2)
            notificationModel.body02 = body02

            val image02 = result.getString(GET_IMAGE2)
            notificationModel.image02 = image02

            val additionalList = result.getJSONArray(GET_ADDITIONAL_LIST)

            // The qualifier calls the enclosing class's method rather than resolving against the
            // local additionalList value of the same name.
            notificationModel.additionalList = this@GetDetailNotificationRequest.additionalList(additionalList)

            listener.onSuccess(notificationModel)
        }
    }
    
    
    /**
     * Maps each child object, in order, to a new NotificationModel that holds only image, body,
     * body2 and introduce_rally_id; an empty array yields an empty list.
     */
    private fun additionalList(jsonArray: JSONArray): MutableList<NotificationModel> {
        val list = ArrayList<NotificationModel>()

        for(key in 0..jsonArray.length()-1) {

            val child = jsonArray.getJSONObject(key)

            val image = child.getString(GET_IMAGE)
            val additionalIntroduceRallyId = child.getString(GET_ADDITIONAL_RALLY_ID)
            val body = child.getString(GET_BODY)
            val body2 = child.getString(GET_BODY2)

            // 指定しない項目はデフォルト値のまま
            val data = NotificationModel(
                    body01 = body,
                    image01 = image,
                    body02 = body2,
                    rallyId = additionalIntroduceRallyId)

            list.add(data)
        }

        return list
    }
    
    interface Listener {
        fun onSuccess(notificationModel: NotificationModel)
    }
}
