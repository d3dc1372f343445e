/*
 * Asks the server for geofences around the last known position and returns them as GeofenceModel
 * objects through Listener. Init first reads the stored geofences via Geofence.load and collects
 * the ids of the active ones. That list decides the body format, and then Request is called with
 * the body and a listener. The response's "result" array is parsed in order by geofenceList and
 * handed to the listener's onSuccess.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.Geofence
import jp.co.norratro.furari.system.GeofenceModel
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

private const val API = "api/geofence/get_geofence_list"

private const val POST_LAST_LATITUDE = "latitude"
private const val POST_LAST_LONGITUDE = "longitude"
/**
 * Sent in post2 as one repeated form part per id.
 */
private const val POST_GEOFENCE_ID_LIST = "geofence_ids[]"

private const val GET_RESULT = "result"
private const val GET_ID = "id"
private const val GET_TITLE = "title"
private const val GET_INFORMATION = "information"
private const val GET_LATITUDE = "latitude"
private const val GET_LONGITUDE = "longitude"
private const val GET_RANGE = "range"

class GetGeofenceRequest(
    private val context: Context,
    private val listener: Listener
) {

    interface Listener {
        fun onSuccess(locationList: MutableList<GeofenceModel>)
    }

    init {
        val geofenceIdList: List<String> = geofenceIdList()
        val body: RequestBody
        // With no active ids, a url-encoded form with only the coordinates is sent; otherwise a
        // multipart form is sent that also carries every active id.
        if (geofenceIdList.count() == 0) {
            body = post()
        } else {
            body = post2(geofenceIdList)
        }

        val listener = listener()

        Request(context, API, body , listener)
    }

    private fun post(): FormBody {
        // GPS.lastLatitude and lastLongitude are read when the body is built, not when the
        // response arrives.
        return FormBody.Builder()
            .add(POST_LAST_LATITUDE, GPS.lastLatitude)
            .add(POST_LAST_LONGITUDE, GPS.lastLongitude)
            .build()
    }

    private fun post2(geofenceIdList: List<String>): MultipartBody {
        val formBody: MultipartBody.Builder = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            addFormDataPart(POST_LAST_LATITUDE, GPS.lastLatitude)
            addFormDataPart(POST_LAST_LONGITUDE, GPS.lastLongitude)
            // Adds one part per id under the same name. For example, ids ["3", "7"] give two
            // geofence_ids[] parts with values 3 and 7, after latitude and longitude.
            for (index in 0 until geofenceIdList.count()) {
                addFormDataPart(POST_GEOFENCE_ID_LIST, geofenceIdList[index])
            }
        }
        return formBody.build()
    }








    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(jsonObject: JSONObject) {
                // Unlike the points requests, result here is an array, not an object.
                val jsonArray = jsonObject.getJSONArray(GET_RESULT)
                println(jsonArray.toString(4))
                listener.onSuccess(geofenceList(jsonArray))
            }

        }
    }

    private fun geofenceList(
        jsonArray: JSONArray
    ): MutableList<GeofenceModel> {
        val ret: MutableList<GeofenceModel> = mutableListOf()
        val count = jsonArray.length()
        for (index in 0 until count) {
            val jsonObject = jsonArray.getJSONObject(index)
            val geofenceModel = GeofenceModel(
                ""
            ).apply {
                jsonObject.getString(GET_ID).let {
                    id = it
                }
                jsonObject.getString(GET_TITLE).let {
                    title = it
                }
                jsonObject.getString(GET_INFORMATION).let {
                    information = it
                }
                jsonObject.getString(GET_LATITUDE).let {
                    latitude = it.toDouble()
                }
                jsonObject.getString(GET_LONGITUDE).let {
                    longitude = it.toDouble()
                }
                jsonObject.getString(GET_RANGE).let {
                    range = it.toFloat()
                }
            }
            ret.add(geofenceModel)
        }

        return ret
    }

    private fun geofenceIdList(): List<String> {
        val ret: MutableList<String> = mutableListOf()
        try {
            val load = Geofence.load(context)
            val locationList = load?.locationList
            if (load != null && locationList != null) {

                val activeLocationList = mutableListOf<GeofenceModel>()
                for (model in locationList) {
                    // Comparing with true skips models whose flag is false or null.
                    if (model.activeFlag == true) {
                        activeLocationList.add(model)
                    }
                }

                for (index in 0 until activeLocationList.count()) {
                    ret.add(activeLocationList[index].id)
                }
            }
        } catch (t: Throwable) {
            // Keep whatever ids were collected before the failure.
        }
        return ret
    }
}
