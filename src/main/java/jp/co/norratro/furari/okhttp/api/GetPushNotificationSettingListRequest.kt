/*
 * Fetches the user's per-rally push notification settings. An empty form is posted to the user
 * push notification endpoint through Request, and the `result` array in the JSON reply is mapped
 * into a list of PushNotificaitonSettingModel that is handed to the caller's Listener. All of this
 * starts in the constructor, so creating the object issues the call.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.PushNotificaitonSettingModel
import okhttp3.FormBody
import org.json.JSONObject

private const val API = "api/user/get_user_push_notification"

private const val GET_RESULT = "result"
private const val GET_RALLY_ID = "rally_id"
private const val GET_RALLY_NAME = "rally_name"
private const val GET_PUSH_NOTIFICATION_FLAG = "push_notification"

class GetPushNotificationSettingListRequest(context: Context?, private val listener: Listener) {

    interface Listener {
        fun onSuccess(pushNotificaitonSettingList: List<PushNotificaitonSettingModel>)
    }

    init {
        // No parameters are sent, so the endpoint receives an empty form body.
        val formBody = FormBody.Builder()
            .build()

        Request(context, API, formBody, object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {

                println(responseObject.toString(4))

                val resultArray = responseObject.getJSONArray(GET_RESULT)
                val pushNotificationSettingList = ArrayList<PushNotificaitonSettingModel>()
                // An empty result array still reaches the listener, as an empty list.
                for (i in 0 until resultArray.length()) {
                    val resultObject = resultArray.getJSONObject(i)
                    val rallyId = resultObject.getString(GET_RALLY_ID)
                    val rallyName = resultObject.getString(GET_RALLY_NAME)
                    // The flag is kept as the raw string from the response and is not converted to
                    // a boolean.
                    val pushNotificationFlag = resultObject.getString(GET_PUSH_NOTIFICATION_FLAG)
                    val pushNotification = PushNotificaitonSettingModel(
                        rallyId = rallyId,
                        rallyName = rallyName,
                        pushNotificationFlag = pushNotificationFlag
                    )
                    pushNotificationSettingList.add(pushNotification)
                }

                listener.onSuccess(pushNotificationSettingList)

            }
        })
    }

}
