/*
 * Fetches one checkpoint's detail and turns it into a CheckPointModel for the caller. Constructing
 * the class is enough: init hands Request the context, the endpoint path, a form body holding
 * checkpoint_id and a listener. When that listener's onSuccess receives the response, it reads the
 * "result" object and fills the model through small helpers. These helpers map "1" flags to
 * Booleans and gather fixed groups of keys into Pairs, Triples and lists. The finished model is
 * passed to onResponse.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.recyclerview.model.SwipeModel
import okhttp3.FormBody
import org.json.JSONObject

/**
 * onResponse receives the parsed model only from the listener's success path. context may be null;
 * here that only changes how couponPeriod is built, and it is passed on to Request as it is.
 */
class GetCheckPointDetailRequest(
    private val onResponse: (CheckPointModel) -> Unit,
    private val checkpointId: String,
    private val context: Context?
) {
    /**
     * The request is started as a side effect of construction, so the caller need not keep the
     * instance. post() and listener() read only constructor properties, which are already set when
     * init runs.
     */
    init {
        Request(
            context,
            "api/checkpoint/get_checkpoint_detail",
            post(),
            listener()
        )
    }

    /**
     * Sends a single form field, checkpoint_id, carrying the id given to the constructor.
     */
    private fun post(): FormBody {
        return FormBody.Builder()
            .add("checkpoint_id", checkpointId)
            .build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                // getJSONObject and every getString below throw a JSONException when a key is
                // missing, so a response lacking any one key stops parsing before onResponse is
                // called. getString also turns numbers and booleans into text, so numeric ids
                // arrive as strings.
                val detail = responseObject.getJSONObject("result")
                println(detail.toString(4))

                // Arguments mix names and positions, and the unnamed ones must stay where they
                // are, because Kotlin accepts an unnamed argument after named ones only in its own
                // parameter position. With a context, couponPeriod is the text96 string resource
                // formatted with the period; without one, it is the raw period text.
                onResponse(
                    CheckPointModel(
                        resourceNumber = detail.getString("order_no"),
                        rallyId = detail.getString("rally_id"),
                        checkPointId = detail.getString("id"),
                        merchantId = detail.getString("merchant_id"),
                        "",

                        requiredFlag = detail.getString("require_flag"),
                        inprintStampFlag = detail.getString("stamped_flag"),
                        prohibitedFlag = detail.getString("ignore_flag"),
                        digitalStampFlag = detail.getString("digital_stamp_flag"),
                        stampMethodFlag = detail.getString("stamp_method"),

                        imageUrlLeft = detail.getString("main_image"),
                        imageUrlLeftTimeStamp = detail.getString("main_image_time"),
                        imageUrlRight = detail.getString("main2_image"),
                        imageUrlRightTimeStamp = detail.getString("main2_image_time"),
                        mapImage = detail.getString("map_image"),
                        mapImageTimeStamp = detail.getString("map_image_time"),
                        stampCardImage = detail.getString("card_image"),
                        stampCardImageTimeStamp = detail.getString("card_image_time"),
                        inprintStampImage = detail.getString("stamp_image"),
                        inprintStampImageTimeStamp = detail.getString("stamp_image_time"),

                        groupName = detail.getString("group_name"),
                        checkPointName = detail.getString("name"),
                        description = detail.getString("description"),
                        erea = detail.getString("address"),

                        latitude = detail.getString("latitude"),
                        longitude = detail.getString("longitude"),
                        tel = detail.getString("tel"),
                        url = detail.getString("url"),

                        time = detail.getString("business_hours"),
                        holiday = detail.getString("holiday"),
                        stampCondition = detail.getString("stamp_requirement"),
                        benefits = detail.getString("benefit"),
                        remarks = detail.getString("remarks"),
                        cardType = "", //チェックポイントGET_API返却値にないため【未使用】
                        null,
                        "",

                        imageCount = detail.getString("main_image_count"),
                        musicUrl = if (detail.getString("m3u8_file").isNotEmpty()) {
                            // The time is appended as a t query parameter, for example file a.m3u8
                            // with time 1700 gives a.m3u8?t=1700. m3u8_file_time is read only when
                            // the file is non-empty, and an empty file gives an empty musicUrl.
                            detail.getString("m3u8_file") + "?t=" + detail.getString("m3u8_file_time")
                        } else {
                            ""
                        },
                        imagePath = detail.getString("native_file_path"),

                        couponFlag = detail.getString("coupon_flag"),
                        couponName = detail.getString("coupon_name"),
                        couponOutline = detail.getString("coupon_description"),
                        couponImage = detail.getString("coupon_image_url"),
                        couponImageTime = detail.getString("coupon_image_time"),
                        couponPeriod = context?.getString(
                            R.string.text96,
                            detail.getString("coupon_formatted_validity_period")
                        ) ?: detail.getString("coupon_formatted_validity_period"),
                        couponButtonType = detail.getString("coupon_button_type"),

                        couponPeriodFlag = detail.getString("period_over_flag"),
                        noCountFlag = isNoCountFlag(detail.getString("no_count_flag")),
                        point = detail.getString("point"),

                        pointUnit = detail.getString("stamped_count_unit"),
                        pointSystemFlag = isPointSystemFlag(detail, "point_system_flag"),

                        explanation = ExplanationModel(
                            isExplanationButtonFlag(
                                detail,
                                "add_popup_flag",
                                "add_popup_button_name"
                            ),
                            isExplanationImageFlag(
                                detail,
                                "add_popup_image_flag",
                                "add_popup_image_path",
                                "add_popup_image_time"
                            ),
                            isExplanationMoverFlag(
                                detail,
                                "add_popup_movie_flag",
                                "add_popup_movie_path",
                                "add_popup_movie_time"
                            ),
                            isExplanationMusicFlag(
                                detail,
                                "add_popup_sound_flag",
                                "add_popup_sound_path",
                                "add_popup_sound_time"
                            ),
                            detail.getString("add_popup_title"),
                            detail.getString("add_popup_text")
                        ),
                        bannerList = banner(detail),
                        notice01 = notice(
                            detail,
                            "info_title",
                            "info_text",
                            "info_url"
                        ),
                        notice02 = notice(
                            detail,
                            "info_title2",
                            "info_text2",
                            "info_url2"
                        ),
                        addTopItem = addTopItem(detail),
                        addBottomItem = addBottomItem(detail),
                        couponList = couponList(detail)
                    )
                )
            }
        }
    }

    private fun isRallyStatu(json: JSONObject): Boolean {
        return json.getString("rally_condition_flag") == "3"
    }

    /**
     * Pairs the flag at key, true only for the exact string "1", with the text at keyName. Both
     * keys are read whatever the flag is, so both must be present.
     */
    private fun isExplanationButtonFlag(
        json: JSONObject,
        key: String,
        keyName: String
    ): Pair<Boolean, String> {
        return Pair(
            json.getString(key) == "1",
            json.getString(keyName)
        )
    }

    /**
     * Packs flag, path and time in that order. The flag is true only for "1", so "0", "" or "true"
     * all give false.
     */
    private fun isExplanationImageFlag(
        json: JSONObject,
        key: String,
        keyUrl: String,
        keyTime: String
    ): Triple<Boolean, String, String> {
        return Triple(
            json.getString(key) == "1",
            json.getString(keyUrl),
            json.getString(keyTime)
        )
    }

    /**
     * Same flag, path and time rule as isExplanationImageFlag, applied to the movie keys.
     */
    private fun isExplanationMoverFlag(
        json: JSONObject,
        key: String,
        keyUrl: String,
        keyTime: String
    ): Triple<Boolean, String, String> {
        return Triple(
            json.getString(key) == "1",
            json.getString(keyUrl),
            json.getString(keyTime)
        )
    }

    /**
     * Same flag, path and time rule again, applied to the sound keys.
     */
    private fun isExplanationMusicFlag(
        json: JSONObject,
        key: String,
        keyUrl: String,
        keyTime: String
    ): Triple<Boolean, String, String> {
        return Triple(
            json.getString(key) == "1",
            json.getString(keyUrl),
            json.getString(keyTime)
        )
    }

    /**
     * Takes the no_count_flag text that was already read; only "1" gives true.
     */
    private fun isNoCountFlag(flag: String): Boolean {
        return flag == "1"
    }

    /**
     * Always returns three entries, banner, banner2 and banner3 in that order, each as image, url
     * and position. Entries are kept even when their strings are empty, so the list length never
     * changes.
     */
    private fun banner(json: JSONObject): MutableList<Triple<String, String, String>> {
        return mutableListOf(
            Triple(json.getString("banner_image"), json.getString("banner_url"), json.getString("banner_position")),
            Triple(json.getString("banner2_image"), json.getString("banner2_url"), json.getString("banner2_position")),
            Triple(json.getString("banner3_image"), json.getString("banner3_url"), json.getString("banner3_position"))
        )
    }

    /**
     * The Triple order is title, text, url; both notice sets use this with their own key names.
     */
    private fun notice(json: JSONObject, title: String, text: String, url: String): Triple<String, String, String> {
        return Triple(json.getString(title), json.getString(text), json.getString(url))
    }

    /**
     * Throws if coupons is absent or not an array. An empty array gives an empty list, and the
     * list keeps the array's order.
     */
    private fun couponList(json: JSONObject): MutableList<SwipeModel> {
        val result = mutableListOf<SwipeModel>()
        json.getJSONArray("coupons").run {
            for (i in 0 until length()) {
                result.add(toSwipeModel(getJSONObject(i)))
            }
        }
        return result
    }

    /**
     * True only when coupon_used_flag is exactly "1".
     */
    private fun couponUsedFlag(coupon: JSONObject): Boolean {
        return coupon.getString("coupon_used_flag") == "1"
    }

    /**
     * Derives its Boolean from coupon_button_type, which toSwipeModel also passes along as raw
     * text.
     */
    private fun couponBanFlag(coupon: JSONObject): Boolean {
        return coupon.getString("coupon_button_type") == "1"
    }

    /**
     * True only when grayscale_flag is exactly "1".
     */
    private fun couponGrayFlag(coupon: JSONObject): Boolean {
        return coupon.getString("grayscale_flag") == "1"
    }

    /**
     * Arguments are positional, so their order must match SwipeModel's constructor: the three
     * Booleans come first, then the raw strings. Every key must exist in each coupon object.
     */
    private fun toSwipeModel(coupon: JSONObject) = SwipeModel(
        couponUsedFlag(coupon),
        couponBanFlag(coupon),
        couponGrayFlag(coupon),
        coupon.getString("available_coupon_count"),
        coupon.getString("coupon_id"),
        coupon.getString("coupon_name"),
        coupon.getString("coupon_description"),
        coupon.getString("coupon_formatted_validity_period"),
        coupon.getString("coupon_button_type"),
        coupon.getString("coupon_button_text"),
        coupon.getString("coupon_image_url"),
        coupon.getString("coupon_image_time"),
        coupon.getString("coupon_popup_image_url"),
        coupon.getString("coupon_popup_image_time")
    )

    /**
     * Reads key from json directly and is true only for "1".
     */
    private fun isPointSystemFlag(json: JSONObject, key: String): Boolean {
        return (json.getString(key)) == "1"
    }

    /**
     * Always returns five title/value pairs, from top_extra_item_title_N and top_extra_item_N with
     * N from 1 to 5. Slots are kept even when their strings are empty.
     */
    private fun addTopItem(json: JSONObject): MutableList<Pair<String, String>> {
        return mutableListOf(
            Pair(json.getString("top_extra_item_title_1"), json.getString("top_extra_item_1")),
            Pair(json.getString("top_extra_item_title_2"), json.getString("top_extra_item_2")),
            Pair(json.getString("top_extra_item_title_3"), json.getString("top_extra_item_3")),
            Pair(json.getString("top_extra_item_title_4"), json.getString("top_extra_item_4")),
            Pair(json.getString("top_extra_item_title_5"), json.getString("top_extra_item_5"))
        )
    }

    /**
     * Same fixed five-pair layout as addTopItem, read from the bottom_extra_item keys.
     */
    private fun addBottomItem(json: JSONObject): MutableList<Pair<String, String>> {
        return mutableListOf(
            Pair(json.getString("bottom_extra_item_title_1"), json.getString("bottom_extra_item_1")),
            Pair(json.getString("bottom_extra_item_title_2"), json.getString("bottom_extra_item_2")),
            Pair(json.getString("bottom_extra_item_title_3"), json.getString("bottom_extra_item_3")),
            Pair(json.getString("bottom_extra_item_title_4"), json.getString("bottom_extra_item_4")),
            Pair(json.getString("bottom_extra_item_title_5"), json.getString("bottom_extra_item_5"))
        )
    }
}
