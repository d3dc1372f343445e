/*
 * Requests a list of rallies of one list type, sending the device's last stored position, and
 * converts the response into a TopHandle. As with the detail request, init starts the call by
 * handing Request a form body and a listener. On success, getRallyList walks the "result" array
 * and turns each object into a RallyModel. Along the way, checkBadgeType reduces three server
 * flags to one badge code, isMasterPopup builds popup content only for master rallies, and two
 * nullable fields become empty strings.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.handle.TopHandle
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import jp.co.norratro.furari.recyclerview.model.RallyModel
import jp.co.norratro.furari.system.GPS
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Endpoint path passed to Request.
 */
private const val API = "api/rally/get_rally_list"
private const val POST_TYPE = "type"
private const val POST_LATITUDE = "latitude"
private const val POST_LONGITUDE = "longitude"
private const val POST_RALLY_ID = "rally_id"
private const val GET_RESULT = "result"
private const val GET_MASTER = "master_flag"
private const val GET_JOIN_FLAG = "participate_flag"
private const val GET_RALLY_CONDITION_FLAG = "rally_condition_flag"
private const val GET_NEW_FLAG = "new_flag"
private const val GET_CARD_TYPE = "card_type"
private const val GET_RALLY_ID = "id"
private const val GET_RALLY_LIST_IMAGE = "list_image"
private const val GET_RALLY_LIST_IMAGE_TIME = "list_image_time"
private const val GET_RALLY_MAIN_IMAGE = "main_image"
private const val GET_RALLY_MAIN_IMAGE_TIME = "main_image_time"
private const val GET_RALLY_NAME = "rally_name"
private const val GET_RALLY_CHECK_POINT_COUNT = "checkpoint_count"
private const val GET_RALLY_INPRINT_COUNT = "stamped_count"
private const val GET_RALLY_INPRINT_COUNT_UNIT = "stamped_count_unit"
private const val GET_RALLY_AREA = "area"
private const val GET_RALLY_PERIOD = "formatted_period"
private const val GET_POINT_SYSTEM = "point_system_flag"
private const val GET_MASTER_POPUP_IMAGE = "master_popup_image"
private const val GET_MASTER_POPUP_IMAGE_TIME = "master_popup_image_time"
private const val GET_MASTER_POPUP_TITLE = "master_popup_title"
private const val GET_MASTER_POPUP_TEXT = "master_popup_text"
/**
 * These hold the same form keys as POST_LATITUDE and POST_LONGITUDE.
 */
private const val POST_LAST_LATITUDE = "latitude"
private const val POST_LAST_LONGITUDE = "longitude"
private const val GET_GROUP_FLAG = "group_used_flag"
private const val GET_RECOMMEND_FLAG = "recommend_flag"
/**
 * Holds the same key as GET_POINT_SYSTEM, which is the key getRallyList passes to
 * isPointSystemFlag.
 */
private const val GET_POINT_SYSTEM_FLAG = "point_system_flag"
private const val GET_MASTER_FLAG = "master_flag"

/**
 * rallyId defaults to an empty string, and that empty value is still posted as the rally_id field.
 */
class GetRallyListRequest(private val context: Context?, private val featureList: List<String>?, private val listType:String, private val listener: Listener, private val rallyId : String = "") {
  interface Listener {
      fun onSuccess(topHandle: TopHandle)
  }

  init {
      Request(context, API, post(), listener())
  }

  companion object {
      const val RELEASED = "released"
      const val PARTICIPATED = "participated"
      const val INTERESTED = "interested"
      const val MASTER = "master"
      /**
       * Badge codes returned by checkBadgeType and passed as the first RallyModel argument.
       */
      const val BADGE_INVISIBLE = "0"
      const val BADGE_IMPOSSIBLE = "1"
      const val BADGE_RECOMMEND = "2"
      const val BADGE_PLAN = "3"
      const val BADGE_END = "4"
      const val BADGE_NEW = "5"
  }

  private fun post() : FormBody {
      val postBuilder = FormBody.Builder()
      postBuilder.add(POST_TYPE, listType)
      // Coordinates are read from GPS.lastLatitude and GPS.lastLongitude when the request is built
      // in init.
      postBuilder.add(POST_LATITUDE, GPS.lastLatitude)
      postBuilder.add(POST_LONGITUDE, GPS.lastLongitude)
      postBuilder.add(POST_RALLY_ID, rallyId)
      return postBuilder.build()
  }

  private fun listener() : Request.Listener {
      return object : Request.Listener {
          override fun onSuccess(responseObject: JSONObject) {
              // Here the response's result is an array, not an object as in the detail request;
              // getJSONArray throws if it is absent or of another type.
              val rallyList = responseObject.getJSONArray(GET_RESULT)
              // The first TopHandle argument is a one-element list holding an empty string; only
              // the rally list comes from the response.
              listener.onSuccess(TopHandle(mutableListOf(""), getRallyList(rallyList)))
          }

          override fun onError() {
              super.onError()
          }
      }
  }

  private fun getRallyList(resultArray: JSONArray) : MutableList<RallyModel> {
      val rallyList: MutableList<RallyModel> = mutableListOf()
      // Objects are converted in array order, and an empty array gives an empty list.
      for (index in 0 until resultArray.length()) {
          resultArray.getJSONObject(index).run {
              // Each rally object is printed with four-space indentation before it is converted.
              println(toString(4))
              //マスターラリーかどうかの判定
              val isMasterRally = getString(GET_MASTER) == "1"

              // Positional arguments come first, in RallyModel's order, followed by the named
              // masterRallyFlag, masterPopup and pointSystemFlag. checkpoint_count and
              // stamped_count_unit may be JSON null and are then replaced by "". Every other key
              // is read with getString and must be present.
              rallyList.add(RallyModel(
                      // ラリーの状態
                      checkBadgeType(getString(GET_JOIN_FLAG), getString(GET_RALLY_CONDITION_FLAG), getString(GET_NEW_FLAG)),
                      "",
                      getString(GET_CARD_TYPE),
                      getString(GET_RALLY_ID),
                      getString(GET_RALLY_LIST_IMAGE),
                      getString(GET_RALLY_LIST_IMAGE_TIME),
                      getString(GET_RALLY_MAIN_IMAGE),
                      getString(GET_RALLY_MAIN_IMAGE_TIME),
                      getString(GET_RALLY_NAME),
                      if (isNull(GET_RALLY_CHECK_POINT_COUNT)) "" else getString(GET_RALLY_CHECK_POINT_COUNT),
                      getString(GET_RALLY_INPRINT_COUNT),
                      if (isNull(GET_RALLY_INPRINT_COUNT_UNIT)) "" else getString(GET_RALLY_INPRINT_COUNT_UNIT),
                      getString(GET_RALLY_AREA),
                      getString(GET_RALLY_PERIOD),
                      //マスターラリーフラグ
                      masterRallyFlag = isMasterRally,
                      //マスターポップアップのモデル
                      masterPopup = isMasterPopup(this, isMasterRally),
                      //ポイントシステムがつかれたかどうかを判定
                      pointSystemFlag = isPointSystemFlag(this, GET_POINT_SYSTEM)
              ))
          }
      }
      return rallyList
  }

  /**
   * Checks run top to bottom and the first match wins, so their order sets priority. For example,
   * joinFlag "2", conditionFlag "3" and newFlag "1" give BADGE_NEW, because the new check comes
   * before the finished check. With joinFlag "5", the result is BADGE_IMPOSSIBLE whatever the
   * other flags are.
   */
  private fun checkBadgeType(joinFlag: String, conditionFlag: String, newFlag: String): String {
      return when {
          //Card acquisition status is "you do not have a card"
          joinFlag == "5" -> BADGE_IMPOSSIBLE
          //Achievement condition Stamp not won
          conditionFlag == "1" -> BADGE_PLAN
          //Newly published rally
          newFlag == "1" -> BADGE_NEW
          //Rally finished
          conditionFlag == "3" || conditionFlag == "4" -> BADGE_END
          else ->
              //In other cases, the badge is hidden
              BADGE_INVISIBLE
      }
  }

  /**
   * Returns popup content only for a master rally and null otherwise, so the master popup keys are
   * read only when isMaster is true.
   */
  private fun isMasterPopup(result: JSONObject, isMaster: Boolean): NotificationModel? {
      return if (isMaster) {
          result.run {
              val image = getString(GET_MASTER_POPUP_IMAGE)
              // The image address appends "_mdpi.png?t=" and the image time to the stored name.
              // For example, name "abc" and time "123" give "abc_mdpi.png?t=123". An empty name
              // yields an empty image01, and the time key is then not read.
              NotificationModel(
                      title = getString(GET_MASTER_POPUP_TITLE),
                      body01 = getString(GET_MASTER_POPUP_TEXT),
                      //画像があるかどうか
                      image01 = if (image.isEmpty()) "" else "${getString(GET_MASTER_POPUP_IMAGE)}_mdpi.png?t=" + getString(GET_MASTER_POPUP_IMAGE_TIME)
              )
          }
      } else {
          null
      }
  }

  // ポイントシステムがついたかどうかを判定する
  private fun isPointSystemFlag(result: JSONObject, completeFlag: String): Boolean {
      // The caller supplies the key, and only the exact string "1" counts as true.
      return result.getString(completeFlag) == "1"
  }
}
