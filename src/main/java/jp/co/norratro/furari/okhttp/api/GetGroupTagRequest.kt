/*
 * Fetches the group list of a rally and hands it to a Listener as GroupBar.GroupModel items. The
 * constructor uses groupFlag to choose between answering at once and starting a Request that
 * carries the rally id as form data. The anonymous Request.Listener then turns the JSON reply into
 * the list.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.customview.GroupBar
import jp.co.norratro.furari.okhttp.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val API: String = "api/checkpoint/get_group_list"
private const val POST_RALLY_ID: String = "rally_id"
private const val GET_RESULT = "result"
private const val GET_GROUPS = "groups"
private const val GET_GROUP_ID = "group_id"
private const val GET_GROUP_NAME = "group_name"
private const val REQUEST_FLAG = "1"
private const val REQUEST_NO_FLAG = "0"

class GetGroupTagRequest(context: Context?, private val rallyId: String, groupFlag: String?, private val listener: Listener) {
    init {
        // Only "0" and "1" are handled. "0" calls the listener with null during construction and
        // sends no request, while null or any other flag leaves the listener uncalled.
        when (groupFlag) {
            REQUEST_NO_FLAG -> listener.onSuccess(null)
            REQUEST_FLAG -> Request(context, API, post(), listener())
        }
    }

    private fun post() = FormBody.Builder()
        .add(POST_RALLY_ID, rallyId)
        .build()

    private fun listener() = object : Request.Listener {
        override fun onSuccess(responseObject: JSONObject) {
            // A null or missing result gives null rather than an empty list.
            if (responseObject.isNull(GET_RESULT)) {
                listener.onSuccess(null)

            } else {
                listener.onSuccess(
                    arrayListOf<GroupBar.GroupModel>().apply {
                        val areas = responseObject.getJSONObject(GET_RESULT).getJSONArray(GET_GROUPS)
                        for (i in 0 until areas.length()) {
                            val group = areas.getJSONObject(i)
                            // getString throws JSONException if either key is absent, so one bad
                            // entry aborts the whole reply.
                            val groupId = group.getString(GET_GROUP_ID)
                            val groupName = group.getString(GET_GROUP_NAME)
                            this.add(GroupBar.GroupModel(groupId, groupName))
                        }
                    }
                )
            }
        }
    }


    interface Listener {
        fun onSuccess(groupList: List<GroupBar.GroupModel>?)
    }
}
