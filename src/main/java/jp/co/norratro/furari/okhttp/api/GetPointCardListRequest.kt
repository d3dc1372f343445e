/*
 * Loads one rally's point card from the path the caller chooses and delivers it as a
 * PointCardHandle. That path is both where the rally id is posted and what later decides how each
 * frame is built. API_STAMP_CARD builds frames from stamps plus benefits, while any other path
 * uses the master layout. onSuccess reads the frame count and unit, then isCardList creates one
 * PointCardModel per frame, and the finished handle goes to the caller's Listener.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.handle.PointCardHandle
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.PointCardModel
import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel
import kotlin.Triple
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * api is kept as a field because the response parser compares it with API_STAMP_CARD and also
 * passes it into the handle.
 */
class GetPointCardListRequest(context: Context?,
                              private val rallyId: String,
                              private val api:String,
                              private val listener: Listener) {

    init {
        val post = post()
        Request(context, api, post, listener())
    }

    private fun post() = FormBody.Builder()
            .add(POST_RALLY_ID,rallyId)
            .build()

    private fun listener() =
            object : Request.Listener {
                override fun onSuccess(responseObject: JSONObject) {
                    val result = responseObject.getJSONObject(GET_RESULT)
                    println(result.toString(4))

                    // 最大ポイント数を取得
                    val maxPointNumber = result.getString(GET_MAX_FRAME_COUNT)
                    // 単位を取得
                    val pointNameUnit = result.getString(GET_COUNT_UNIT)

                    // Handle arguments are positional; the frame count goes in as the raw string,
                    // while the card list is built from its integer value.
                    listener.onSuccess(
                            PointCardHandle(
                                    result.getString(GET_RALLY_ID),
                                    api,
                                    isLp(result),
                                    maxPointNumber,
                                    result.getString(GET_INPRINT_COUNT),
                                    pointNameUnit,
                                    "",
                                    isCardList(maxPointNumber,result)
                                    ))
                }
            }

    /**
     * マスター台帳かスタンプカードか判断し、対応したポイントカードを取得
     */
    private fun isCardList(maxFrameCount:String,pointCardObject: JSONObject): List<PointCardModel> {
        val cardList = ArrayList<PointCardModel>()
        val stempArray = pointCardObject.getJSONArray(GET_INPRINT_STAMP_LIST)
        // The loop runs for max_point_stampcard, not for the length of stamps: 10 frames with 3
        // stamps gives 10 models. toInt throws NumberFormatException on non-numeric text, and 0 or
        // a negative count yields an empty list.
        for(i in 0 until maxFrameCount.toInt()) {
            val pointCardModel =
                    when (api) {
                        // Only an exact match of API_STAMP_CARD takes this branch;
                        // API_MASTAR_RALLY_CARD and every other path fall to mastarCardModel.
                        API_STAMP_CARD -> stampCardModel(pointCardObject, stempArray, i)
                        else -> mastarCardModel(stempArray, i)
                    }
            cardList.add(pointCardModel)
        }
        return cardList
    }

    /**
     * マスター台帳のポイントカードを取得
     */
    private fun mastarCardModel(array: JSONArray, i: Int): PointCardModel {
        // Each frame index must exist in stamps here; getJSONObject throws JSONException for an
        // index at or past its end.
        val result = array.getJSONObject(i)
        // スタンプがONかOFFか判断
        val grayscaleFlag = result.getString(GET_GRAY_FLAG)
        // このポイントカードに表示するラリー名
        val stampedField = result.getString(GET_RALLY_NAME)
        // インプリントのURLを取得
        val imageURL = result.getString(GET_STAMP_IMAGE_URL)
        // インプリントのタイムスタンプを取得
        val imageTimeStump = result.getString(GET_STAMP_IMAGE_TIME)

        val rallyName = result.getString(GET_RALLY_NAME)
        val rallyImage = result.getString(GET_RALLY_IMAGE)
        val rallyTimeStump = result.getString(GET_RALLY_IMAGE_TIME)
        // rally_name, already read as the displayed field, is reused as the first element of this
        // Triple with rally_image and rally_image_time.
        val rallyHandle: Triple<String, String, String> = Triple(rallyName, rallyImage, rallyTimeStump)
        
        // 表示されているスタンプが何個目かを取得
        val stampedNumber = result.getString(GET_INPRIT_DAY)
        // Master frames get an empty music path and a null benefit, and stamped_day is passed as
        // the last argument.
        return PointCardModel(grayscaleFlag,stampedField,imageURL,imageTimeStump,"",null,rallyHandle,stampedNumber)

    }


    /**
     * スタンプカードのカードの1枚を取得
     */
    private fun stampCardModel(pointCardObject: JSONObject, array: JSONArray,i:Int): PointCardModel {
        // スタンプカードの特典を取得
        val cardBenefitArray = pointCardObject.getJSONArray(GET_RALLY_BENEFIT_LIST)
        // Both branches below need the benefits, so the list is built before the index check.
        val cardBenefitsList = setupBenefitList(cardBenefitArray)
        // Frames past the end of stamps are still created with empty text fields, but they can
        // carry a benefit. With 10 frames and 3 stamps, 7 blank frames follow, each possibly
        // marked with its reward.
        return if (i < array.length()) {
            val result = array.getJSONObject(i)
            val grayscaleFlag = result.getString(GET_GRAY_FLAG)
            // このポイントカードにスタンプされた日付を表示
            val stampedField = result.getString(GET_INPRINT_MONTH) + "/" +
                    result.getString(GET_INPRINT_DAY) + " " +
                    result.getString(GET_CHECK_POINT_NAME)
            val imageURL = result.getString(GET_STAMP_IMAGE_URL)
            val imageTimeStump = result.getString(GET_STAMP_IMAGE_TIME)
            // A non-empty m3u8_file gets its time appended as a query, so "a.m3u8" with "170"
            // gives "a.m3u8?t=170"; otherwise the path stays empty.
            val m3u8File =
                    if(result.getString(GET_MUSIC_URL).isNotEmpty()) result.getString(GET_MUSIC_URL) + "?t=" + result.getString(GET_MUSIC_URL_TIME)
                    else ""
            val cardBenefits = checkBenefit(i, cardBenefitsList)
            PointCardModel(grayscaleFlag,stampedField,imageURL,imageTimeStump,m3u8File,cardBenefits)
        } else {

            val cardBenefits = checkBenefit(i,cardBenefitsList)
            PointCardModel("","","","","",cardBenefits)

        }
    }
    // 特典リストの設定
    private fun setupBenefitList(rallyBenefitsArray: JSONArray): List<RallyDetailBenefitsModel> {
        val benefitsList = ArrayList<RallyDetailBenefitsModel>()
        (0 until rallyBenefitsArray.length()).mapTo(benefitsList) {
            val result = rallyBenefitsArray.getJSONObject(it)
            val benefitsImage = result.getString(GET_RALLY_BENEFIT_IMAGE)
            val benefitsImageTimeStamp = result.getString(GET_RALLY_BENEFIT_IMAGE_TIME)
            val benefitsTitle = result.getString(GET_RALLY_BENEFIT_TITLE)
            val benefitsPoint = result.getString(GET_RALLY_BENEFIT_NEED_POINT)
            val benefitsDescription = result.getString(GET_RALLY_BENEFIT_DESCRIPTION)

            RallyDetailBenefitsModel("", "", benefitsImage, benefitsImageTimeStamp, benefitsTitle, benefitsPoint, benefitsDescription)
        }
        return benefitsList
    }
    //　特典チェック
    private fun checkBenefit(position: Int, benefitsList: List<RallyDetailBenefitsModel>): RallyDetailBenefitsModel? {
        val benefit = ArrayList<RallyDetailBenefitsModel>()
        for (benefits in benefitsList) {
            if (benefits.benefitsNeedPoint == (position + 1).toString()) {
                benefit.add(benefits)
            }
        }
        return if (benefit.isNotEmpty()) benefit[0] else null
    }


    /**
     * Returns an empty string when lp_url is absent or JSON null, otherwise its string value.
     */
    private fun isLp(pointCardObject: JSONObject): String {
        return if(pointCardObject.isNull(GET_LP)) ""
        else pointCardObject.getString(GET_LP)
    }

    interface Listener {
        fun onSuccess(pointCardHandle: PointCardHandle)
    }

    /**
     * Callers pass one of these as api, which selects both the endpoint and the frame layout.
     */
    companion object {
        const val API_STAMP_CARD = "api/stamp/get_stampcard"
        const val API_MASTAR_RALLY_CARD = "api/stamp/get_master_rally_stampcard"
    }

}

/**
 * These keys are private to this file, so the same names in the other request files do not clash.
 */
private const val POST_RALLY_ID = "rally_id"

// 最大フレーム数
private const val GET_MAX_FRAME_COUNT = "max_point_stampcard"
// ポイント数単位
private const val GET_COUNT_UNIT = "stamp_count_unit"


// 返り値
private const val GET_RESULT = "result"
private const val GET_RALLY_ID = "rally_id"
// インプリントしている数
private const val GET_INPRINT_COUNT = "stamp_count"
// スタンプ画像
private const val GET_STAMP_IMAGE_URL = "stamp_image"
// スタンプ画像のタイムスタンプ
private const val GET_STAMP_IMAGE_TIME = "stamp_image_time"
// 出現関連
private const val GET_INPRIT_DAY = "stamped_day"
private const val GET_GRAY_FLAG = "grayscale_flag"
private const val GET_LP = "lp_url"
private const val GET_INPRINT_STAMP_LIST = "stamps"
private const val GET_INPRINT_MONTH = "stamped_month"
private const val GET_INPRINT_DAY = "stamped_day"
private const val GET_CHECK_POINT_NAME = "checkpoint_name"
private const val GET_MUSIC_URL_TIME = "m3u8_file_time"
private const val GET_MUSIC_URL = "m3u8_file"
// ラリー名
private const val GET_RALLY_NAME = "rally_name"
// ラリー画像
private const val GET_RALLY_IMAGE = "rally_image"
// ラリー画像タイムスタンプ
private const val GET_RALLY_IMAGE_TIME = "rally_image_time"

// 特典
private const val GET_RALLY_BENEFIT_LIST = "benefits"
private const val GET_RALLY_BENEFIT_IMAGE = "benefit_image"
private const val GET_RALLY_BENEFIT_IMAGE_TIME = "benefit_image_time"
private const val GET_RALLY_BENEFIT_TITLE = "title"
private const val GET_RALLY_BENEFIT_DESCRIPTION = "description"
private const val GET_RALLY_BENEFIT_NEED_POINT = "need_point"
