/*
 * Fetches one rally's detail from the server and hands it to the caller as a RallyDetailHandle.
 * Creating a GetRallyDetailRequest is enough to start the call: init passes Request the endpoint
 * path, a form body carrying the rally id, and a Request.Listener. When Request reports success
 * with a JSON object, that listener reads its "result" object. It converts the flag strings,
 * notice, banners and benefit list through the private helpers and forwards one handle to the
 * caller's Listener. Every field is read with getString, so the response must contain each key
 * listed below.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.handle.RallyDetailHandle
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel
import okhttp3.FormBody
import org.json.JSONObject

/**
 * Endpoint path passed to Request. The GET_ constants that follow are keys read from the response,
 * and POST_RALLY_ID is the one form field sent.
 */
private const val API = "api/rally/get_rally_detail"
private const val GET_RESULT = "result"
/**
 * Key of the array inside "result" whose items become RallyDetailBenefitsModel entries. The
 * GET_BENEFITS_ keys further down are read from each of those items, not from "result".
 */
private const val GET_BENEFITS_LIST = "benefits"
private const val GET_RALLY_SMS_FLAG = "need_sms_auth"
private const val GET_TOTAL_FLAG = "rally_total_flag"
private const val GET_RALLY_GROUP_FLAG = "group_used_flag"
private const val GET_CARD_TYPE = "card_type"
private const val GET_RALLY_ID = "id"
private const val GET_RALLY_IMAGE = "main_image"
private const val GET_RALLY_IMAGE_TIME = "main_image_time"
private const val GET_RALLY_NAME = "rally_name"
private const val GET_RALLY_AREA = "area"
private const val GET_RALLY_DESCRIPTION = "description"
private const val GET_RALLY_TEL = "tel"
private const val GET_RALLY_URL = "url"
private const val GET_RALLY_PERIOD = "formatted_period"
private const val GET_RALLY_REMARKS = "remarks"
private const val GET_RALLY_PARTICIPATION_CONDITION = "participation_condition"
private const val GET_PRIVACY_POLICY = "privacy_policy"
private const val GET_PRIVACY_POLICY_FLAG = "privacy_policy_flag"
private const val GET_NOTICE = "info_text"
private const val GET_NOTICE_URL = "info_url"
/**
 * The three banner slots share one naming pattern of image, url and position, with the prefix
 * banner2 or banner3 for the second and third slots. banner() reads all nine keys.
 */
private const val GET_BANNER_IMAGE01 = "banner_image"
private const val GET_BANNER_URL01 = "banner_url"
private const val GET_BANNER_POSITION01 = "banner_position"
private const val GET_BANNER_IMAGE02 = "banner2_image"
private const val GET_BANNER_URL02 = "banner2_url"
private const val GET_BANNER_POSITION02 = "banner2_position"
private const val GET_BANNER_IMAGE03 = "banner3_image"
private const val GET_BANNER_URL03 = "banner3_url"
private const val GET_BANNER_POSITION03 = "banner3_position"
private const val POST_RALLY_ID = "rally_id"
private const val GET_BENEFITS_LIST_IMAGE = "benefit_list_image"
private const val GET_BENEFITS_LIST_IMAGE_TIME = "benefit_list_image_time"
private const val GET_BENEFITS_IMAGE = "benefit_image"
private const val GET_BENEFITS_IMAGE_TIME = "benefit_image_time"
private const val GET_BENEFITS_TITLE = "title"
private const val GET_BENEFITS_NEED_POINT = "need_point"
private const val GET_BENEFITS_DESCRIPTION = "description"
/**
 * The pane_type value is not passed on as is; isLineSize turns it into a line size of 2 or 3.
 */
private const val GET_LINE_SIZE = "pane_type"
private const val GET_FORM_URL = "form_url"
private const val GET_MASTER_RALLY_FLAG = "master_flag"
private const val GET_MASTER_RALLY_DESCRIPTION = "master_description"
private const val GET_CHILD_RALLY_FLAG = "child_flag"

/**
 * The request is sent from init, so creating an instance is the only step a caller takes. The
 * instance keeps no result, and the outcome arrives only through listener.
 */
class GetRallyDetailRequest(private val context: Context?, private val rallyId : String, private val listener: Listener) {
  /**
   * Only a success method is declared, so errors are not forwarded to the caller through this
   * interface.
   */
  interface Listener {
    fun onSuccess(rallyDetailHandle: RallyDetailHandle)
  }

  init {
      // post() and listener() run here, after the constructor properties are assigned, so rallyId
      // and the caller's listener are available to both.
      Request(context, API, post(), listener())
  }

  private fun post() : FormBody {
      val postBuilder = FormBody.Builder()
      // rallyId is sent unchanged under the form key rally_id; an empty id is still sent.
      postBuilder.add(POST_RALLY_ID, rallyId)
      return postBuilder.build()
  }

  private fun listener() : Request.Listener {
      return object : Request.Listener {
          override fun onSuccess(responseObject: JSONObject) {
              // getJSONObject and the getString calls below throw JSONException when a key is
              // absent, so one missing field stops the conversion before the caller's listener is
              // reached.
              val result = responseObject.getJSONObject(GET_RESULT)
              // Prints the result object with four-space indentation to standard output on every
              // successful response.
              println(result.toString(4))
              val benefits = result.getJSONArray(GET_BENEFITS_LIST)
              // Arguments are positional and must match RallyDetailHandle's constructor order. The
              // literal false fills one position without coming from the response.
              listener.onSuccess(RallyDetailHandle(
                      result.getString(GET_RALLY_SMS_FLAG),
                      result.getString(GET_TOTAL_FLAG),
                      result.getString(GET_RALLY_GROUP_FLAG),
                      result.getString(GET_CARD_TYPE),
                      result.getString(GET_RALLY_ID),
                      result.getString(GET_RALLY_IMAGE),
                      result.getString(GET_RALLY_IMAGE_TIME),
                      result.getString(GET_RALLY_NAME),
                      result.getString(GET_RALLY_AREA),
                      result.getString(GET_RALLY_DESCRIPTION),
                      result.getString(GET_RALLY_TEL),
                      result.getString(GET_RALLY_URL),
                      result.getString(GET_RALLY_PERIOD),
                      result.getString(GET_RALLY_REMARKS),
                      result.getString(GET_RALLY_PARTICIPATION_CONDITION),
                      result.getString(GET_PRIVACY_POLICY),
                      result.getString(GET_PRIVACY_POLICY_FLAG),
                      false,
                      isLineSize(result.getString(GET_LINE_SIZE)),
                      result.getString(GET_FORM_URL),
                      isMasterRally(result.getString(GET_MASTER_RALLY_FLAG)),
                      isChildRally(result.getString(GET_CHILD_RALLY_FLAG)),
                      result.getString(GET_MASTER_RALLY_DESCRIPTION),
                      notice(result),
                      banner(result),
                      //Benefits Introduction
                      mutableListOf<RallyDetailBenefitsModel>().apply {
                          // Items are added in array order, so the benefit list keeps the server's
                          // ordering; an empty array yields an empty list.
                          for (index in 0 until benefits.length()) {
                              benefits.getJSONObject(index).run {
                                  // Inside run, getString resolves against the current benefit
                                  // object, so "description" here is the benefit's own text, not
                                  // the rally's.
                                  add(RallyDetailBenefitsModel(
                                          getString(GET_BENEFITS_LIST_IMAGE),
                                          getString(GET_BENEFITS_LIST_IMAGE_TIME),
                                          getString(GET_BENEFITS_IMAGE),
                                          getString(GET_BENEFITS_IMAGE_TIME),
                                          getString(GET_BENEFITS_TITLE),
                                          getString(GET_BENEFITS_NEED_POINT),
                                          getString(GET_BENEFITS_DESCRIPTION))
                                  )
                              }
                          }
                      }
              ))
          }

          /**
           * Delegates to the default in Request.Listener and adds nothing for this request.
           */
          override fun onError() {
              super.onError()
          }
      }
  }

  /**
   * Maps the pane type to a line size: "0" gives 2, and any other value, e.g. "1" or null, gives
   * 3.
   */
  private fun isLineSize(paneType : String?) = if (paneType == "0") 2 else 3

  /**
   * Only the exact string "1" marks a master rally; "0", "true" or null all give false.
   */
  private fun isMasterRally(masterFlag : String?) = masterFlag == "1"

  /**
   * Applies the same rule as isMasterRally to child_flag.
   */
  private fun isChildRally(childFlag : String?) = childFlag == "1"

  /**
   * Builds the list in slot order 1, 2, 3, with each Triple holding image, url and position. It
   * always has three entries, even when a slot's strings are empty.
   */
  private fun banner(result : JSONObject) : MutableList<Triple<String, String, String>> {
      return mutableListOf(
              Triple(result.getString(GET_BANNER_IMAGE01), result.getString(GET_BANNER_URL01), result.getString(GET_BANNER_POSITION01)),
              Triple(result.getString(GET_BANNER_IMAGE02), result.getString(GET_BANNER_URL02), result.getString(GET_BANNER_POSITION02)),
              Triple(result.getString(GET_BANNER_IMAGE03), result.getString(GET_BANNER_URL03), result.getString(GET_BANNER_POSITION03))
      )
  }

  /**
   * Pairs the notice text (first) with its URL (second).
   */
  private fun notice(result : JSONObject) : Pair<String, String> {
      return Pair(result.getString(GET_NOTICE), result.getString(GET_NOTICE_URL))
  }
}
