/*
 * Sends an empty form POST to the benefit list endpoint as soon as an instance is built, then
 * flattens the JSON reply into one BenefitsModel list for the listener. For each rally in
 * "result", a header row with the rally name and obtained count comes first, then the rally's
 * obtained benefits, then its unobtained ones. While a rally's benefits are read, unobtained ones
 * wait in the header's inPossibleList. They are copied into the main list only after that rally's
 * loop ends. The row order depends on possibleListPosition pointing one past the current header.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.BenefitsModel
import okhttp3.FormBody
import org.json.JSONObject

/**
 * Endpoint path handed to Request together with the form body.
 */
private const val API = "api/benefit/get_users_benefit_list2"

// レスポンス #リスト
private const val GET_RESULT = "result"

    // レスポンス #リスト取得情報
    private const val GET_RALLY_ID = "rally_id"             // リストID
    private const val GET_RALLY_NAME = "rally_name"         // リスト名

    private const val GET_BENEFITS_ALL_COUNT = "all_benefit_count"          // 特典総数
    private const val GET_BENEFITS_POSSIBLE_COUNT = "got_benefit_count"     // 獲得済み特典数

    // レスポンス #特典詳細リスト
    private const val GET_BENEFITS = "benefits"                             // 特典
    /**
     * A benefit whose value here is "0" counts as unobtained in checkPossible; any other value
     * counts as obtained.
     */
    private const val GET_BENEFITS_RALLY_ID = "rally_benefit_id"            // 特典ID
    private const val GET_BENEFITS_USER_ID = "users_benefit_id"             // 特典ユーザーID
    private const val GET_BENEFITS_LIMIT_FLAG = "limit_over_flag"           // 上限超過フラグ
    private const val GET_BENEFITS_LOOP_COUNT = "loop_count"                // 繰り返し回数

    private const val GET_BENEFITS_RAFFLE_FLAG = "raffle_winning_result_flag" // 抽選結果フラグ
    private const val GET_BENEFITS_RAFFLE_NAME = "raffle_result_prize_name"   // 抽選結果

    /**
     * If both used flags are "1", this raffle flag decides the result of usedFlag.
     */
    private const val GET_BENEFITS_USED_RAFFLE_FLAG = "used_raffle_flag"        // 使用済みの抽選結果確認
    private const val GET_BENEFITS_USED_FLAG = "used_flag"                      // 使用済みの特典確認

    private const val GET_BENEFITS_TITLE = "title"                                  // 特典 名前
    private const val GET_BENEFITS_PERIOD = "formatted_validity_period"             // 特典 使用期限
    private const val GET_BENEFITS_USED_TIME = "formatted_used_date"                // 特典 使用済み時間
    private const val GET_BENEFITS_IMAGE = "benefit_image"                          // 特典 画像
    private const val GET_BENEFITS_IMAGE_TIME = "benefit_image_time"                // 特典 画像時間
    private const val GET_BENEFITS_LABEL = "label"                                  // 特典 ラベル

/**
 * Results leave only through listener.onSuccess, because the Request.Listener built here
 * implements no other callback.
 */
class GetBenefitsListRequest(
        context: Context?,
        private val listener: Listener
) {

    // 特典リストデータ
    private val possibleList = mutableListOf<BenefitsModel>()
    // 最後の特典位置
    private var possibleListPosition = 0
    // リスト確認
    private var checkRallyName = ""

    /**
     * The request is sent from the constructor, so creating an instance is what starts the network
     * call.
     */
    init {
        // POST内容
        val body = FormBody.Builder().build()

        // 送信
        Request(context, API, body, listener())
    }

    // リスナー
    private fun listener(): Request.Listener {
        return object : Request.Listener {
            /**
             * org.json's getJSONArray and getString throw JSONException on a missing key, so a
             * reply lacking any expected field stops parsing before listener.onSuccess is reached.
             */
            override fun onSuccess(responseObject: JSONObject) {

                // JSONArray #リスト取得
                val jsonArray = responseObject.getJSONArray(GET_RESULT)

                // JSONArray #デバッグ出力
                println(jsonArray.toString(4))

                // #特典リスト件数
                for (parentJsonArrayLength in 0 until jsonArray.length()) {
                    // objectValue is one rally; it is passed with each benefit so that every row
                    // can copy the rally-level fields.
                    val objectValue = jsonArray.getJSONObject(parentJsonArrayLength)

                    // JSONArray #配列取得
                    val childJsonArray = objectValue.getJSONArray(GET_BENEFITS)

                    // #特典詳細リスト件数
                    for (childJsonArrayLength in 0 until childJsonArray.length()) {

                        // 特典リスト取得
                        checkPossible(objectValue, childJsonArray.getJSONObject(childJsonArrayLength))
                    }

                    // 未獲得特典をリスト末尾に追加 (a rally with no benefits has no header of its own)
                    if (childJsonArray.length() != 0) for (same in 0 until possibleList[possibleListPosition -1].inPossibleList?.size!!) {
                        // possibleListPosition -1 is the current rally's header, so its waiting
                        // unobtained benefits land after the obtained ones. For example, benefit A
                        // (obtained) and B, C (unobtained) produce header, A, B, C.
                        possibleList.add(possibleList[possibleListPosition -1].inPossibleList?.get(same)!!)
                    }
                }

                // 返答
                listener.onSuccess(possibleList)
            }
        }
    }

    // リスト確認
    private fun checkPossible(resultObject: JSONObject, benefitsObject: JSONObject) {

        // 新しいリスト名
        val rallyName = resultObject.getString(GET_RALLY_NAME)

        // リスト作成
        if (checkRallyName != rallyName) {

            // A header is made only when the name differs from the previous rally's, so
            // consecutive rallies with equal names share one header.
            checkRallyName = rallyName

            // 特典リスト詳細
            val benefitsModel = BenefitsModel()
            benefitsModel.rallyName = rallyName
            // The header's possibleCount is the rally's got_benefit_count string exactly as
            // delivered.
            benefitsModel.possibleCount = resultObject.getString(GET_BENEFITS_POSSIBLE_COUNT)
            benefitsModel.inPossibleList = ArrayList<BenefitsModel>()

            possibleList.add(benefitsModel)

            // The size after adding is stored, so the header sits at possibleListPosition - 1.
            // Later rows are only appended, so that index stays valid.
            possibleListPosition = possibleList.size
        }

        // 獲得済み特典の場合
        if (benefitsObject.getString(GET_BENEFITS_USER_ID) != "0") {
            // Obtained benefits go straight into the main list in reply order, directly after
            // their header.
            possibleList.add(addBenefitsModel(resultObject, benefitsObject))
        }
        // 未獲得特典の場合
        else {
            (possibleList[possibleListPosition -1].inPossibleList as? MutableList<BenefitsModel>)?.add(addBenefitsModel(resultObject, benefitsObject))
        }
    }

    /**
     * Builds one row from the rally-level fields plus one benefit's fields, and keeps every value
     * as the string that was read.
     */
    private fun addBenefitsModel(resultObject: JSONObject, benefitsObject: JSONObject) : BenefitsModel {
        // データ作成
        return BenefitsModel(
                rallyId = resultObject.getString(GET_RALLY_ID),
                benefitsRallyId = benefitsObject.getString(GET_BENEFITS_RALLY_ID),
                benefitsUserId = benefitsObject.getString(GET_BENEFITS_USER_ID),
                usedFlag = usedFlag(benefitsObject),
                limitFlag = benefitsObject.getString(GET_BENEFITS_LIMIT_FLAG),
                loopCount = benefitsObject.getString(GET_BENEFITS_LOOP_COUNT),

                // 参考データ
                allRallyBenefitsCount  = resultObject.getString(GET_BENEFITS_ALL_COUNT),
                possibleCount = resultObject.getString(GET_BENEFITS_POSSIBLE_COUNT),
                rallyName = resultObject.getString(GET_RALLY_NAME),
                benefitsName = isBenefitName(benefitsObject),
                period = benefitsObject.getString(GET_BENEFITS_PERIOD),
                usedBenefitTime = benefitsObject.getString(GET_BENEFITS_USED_TIME),
                imageUrl = benefitsObject.getString(GET_BENEFITS_IMAGE),
                imageTimeStamp = benefitsObject.getString(GET_BENEFITS_IMAGE_TIME),
                raffleFlag = benefitsObject.getString(GET_BENEFITS_RAFFLE_FLAG),
                label = benefitsObject.getString(GET_BENEFITS_LABEL)
        )
    }

    // 使用済み確認
    private fun usedFlag(benefitsObject: JSONObject) : String {
        // Returns "1" when the raffle result was used, "2" when the benefit itself was used and
        // "0" otherwise. The raffle check comes first, so it wins when both are "1".
        return if (benefitsObject.getString(GET_BENEFITS_USED_RAFFLE_FLAG) == "1") {
            "1"
        } else if (benefitsObject.getString(GET_BENEFITS_USED_FLAG) == "1") {
            "2"
        } else {
            "0"
        }
    }

    // 特典名（抽選結果が空なら特典名）
    private fun isBenefitName(benefitsObject: JSONObject): String {
        // A non-empty raffle prize name replaces the title, so a raffle row shows its prize
        // instead.
        return if (benefitsObject.getString(GET_BENEFITS_RAFFLE_NAME).isNotEmpty()) {
            benefitsObject.getString(GET_BENEFITS_RAFFLE_NAME)
        } else {
            benefitsObject.getString(GET_BENEFITS_TITLE)
        }
    }


    interface Listener {
        /**
         * Called once per parsed reply with the flattened list, where header rows and benefit rows
         * share the BenefitsModel type.
         */
        fun onSuccess(possibleList: List<BenefitsModel>)
    }
}
