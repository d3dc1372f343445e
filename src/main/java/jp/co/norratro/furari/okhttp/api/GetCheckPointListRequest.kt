package jp.co.norratro.furari.okhttp.api

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.ImageManager

import okhttp3.FormBody

import org.json.JSONObject

// チェックポイントのリストのリクエスト
private const val API_FROM_GPS = "api/checkpoint/get_checkpoint_list_from_gps"
/**
 * Returns checkpoints near a position like the GPS endpoint, but this one is meant for the map
 * screen rather than the list.
 */
private const val API_FROM_MAP = "api/checkpoint/get_checkpoint_list_from_gps_native"
/**
 * Looks checkpoints up without a position; the POST_SEARCH and POST_GROUP_ID fields go with it
 * rather than POST_LATI and POST_LOGI.
 */
private const val API_FROM_NUMBER = "api/checkpoint/get_checkpoint_list"
/**
 * The three banners use numbered keys, and only the first one has no digit, so a fourth banner
 * would be "banner4_image", not "banner_image4".
 */
private const val GET_BANNER_IMAGE01 = "banner_image"
private const val GET_BANNER_IMAGE02 = "banner2_image"
private const val GET_BANNER_IMAGE03 = "banner3_image"
private const val GET_BANNER_POSITION01 = "banner_position"
private const val GET_BANNER_POSITION02 = "banner2_position"
private const val GET_BANNER_POSITION03 = "banner3_position"
private const val GET_BANNER_URL01 = "banner_url"
private const val GET_BANNER_URL02 = "banner2_url"
private const val GET_BANNER_URL03 = "banner3_url"
private const val GET_CARD_IMAGE = "card_image"
private const val GET_CARD_IMAGE_TIME = "card_image_time"
private const val GET_CHECKPOINTS = "checkpoints"
private const val GET_CHECKPOINT_ADDRESS = "address"
private const val GET_CHECKPOINT_BENEFIT = "benefit"
private const val GET_CHECKPOINT_CARD_TYPE = "card_type"
private const val GET_CHECKPOINT_DESCRIPTION = "description"
private const val GET_CHECKPOINT_DISTANCE = "distance"
private const val GET_CHECKPOINT_HOLIDAY = "holiday"
/**
 * Keys such as "id", "name", "latitude" and "url" are read from each checkpoint object, not from
 * the top-level result, so the same string never clashes with other keys.
 */
private const val GET_CHECKPOINT_ID = "id"
private const val GET_CHECKPOINT_IMAGE_COUNT = "main_image_count"
private const val GET_CHECKPOINT_LATITUDE = "latitude"
/**
 * The checkpoint list and the map pins come back under separate keys, so a response may fill one
 * of them and leave the other empty.
 */
private const val GET_CHECKPOINT_LIST = "checkpoints_list"
private const val GET_CHECKPOINT_LONGITUDE = "longitude"
private const val GET_CHECKPOINT_MAP = "checkpoints_map"
private const val GET_CHECKPOINT_NAME = "name"
private const val GET_CHECKPOINT_PIN_IMAGE = "pin_image"
private const val GET_CHECKPOINT_PIN_IMAGE_TIME = "pin_image_time"
private const val GET_CHECKPOINT_REMARKS = "remarks"
private const val GET_CHECKPOINT_STAMP_CONDITION = "stamp_requirement"
private const val GET_CHECKPOINT_TEL = "tel"
private const val GET_CHECKPOINT_TIME = "business_hours"
private const val GET_CHECKPOINT_URL = "url"
private const val GET_CLUSTERING_FLAG = "clustering_flag"
private const val GET_COUNT_UNIT = "stamped_count_unit"
private const val GET_COUPON_BUTTON_TYPE = "coupon_button_type"
private const val GET_COUPON_FLAG = "coupon_flag"
private const val GET_COUPON_IMAGE = "coupon_image_url"
private const val GET_COUPON_IMAGE_TIME = "coupon_image_time"
private const val GET_COUPON_NAME = "coupon_name"
private const val GET_COUPON_OUTLINE = "coupon_description"
private const val GET_COUPON_PERIOD = "coupon_formatted_validity_period"
private const val GET_COUPON_PERIOD_FLAG = "period_over_flag"
private const val GET_DIGITAL_STAMP_FLAG = "digital_stamp_flag"
private const val GET_EXPLANATION_BODY = "add_popup_text"
private const val GET_EXPLANATION_BUTTON_FLAG = "add_popup_flag"
private const val GET_EXPLANATION_BUTTON_TITLE = "add_popup_button_name"
private const val GET_EXPLANATION_IMAGE_FLAG = "add_popup_image_flag"
private const val GET_EXPLANATION_IMAGE_TIME = "add_popup_image_time"
private const val GET_EXPLANATION_IMAGE_URL = "add_popup_image_path"
private const val GET_EXPLANATION_MOVER_FLAG = "add_popup_movie_flag"
private const val GET_EXPLANATION_MOVER_TIME = "add_popup_movie_time"
private const val GET_EXPLANATION_MOVER_URL = "add_popup_movie_path"
private const val GET_EXPLANATION_MUSIC_FLAG = "add_popup_sound_flag"
private const val GET_EXPLANATION_MUSIC_TIME = "add_popup_sound_time"
private const val GET_EXPLANATION_MUSIC_URL = "add_popup_sound_path"
private const val GET_EXPLANATION_TITLE = "add_popup_title"
private const val GET_FIRST_VIEW_FLAG = "first_view_flag"
private const val GET_GROUP_ID = "group_id"
private const val GET_GROUP_NAME = "group_name"
private const val GET_IGNORE_FLAG = "ignore_flag"
/**
 * The image path key holds a "native" file path, so it is separate from the keys that end in
 * "_image".
 */
private const val GET_IMAGE_PATH = "native_file_path"
private const val GET_INPRINT_COUNT = "stamped_count"
private const val GET_INPRINT_FLAG = "stamped_flag"
private const val GET_JOIN_FLAG = "participate_flag"
private const val GET_MAIN2_IMAGE = "main2_image"
private const val GET_MAIN2_IMAGE_TIME = "main2_image_time"
private const val GET_MAIN_IMAGE = "main_image"
private const val GET_MAIN_IMAGE_TIME = "main_image_time"
private const val GET_MAP_IMAGE = "map_image"
private const val GET_MAP_IMAGE_TIME = "map_image_time"
private const val GET_MASTER_RALLY_FLAG = "master_flag"
private const val GET_MAX_COUNT = "stamp_max_count"
private const val GET_MERCHANT_ID = "merchant_id"
/**
 * The sound is an HLS playlist (m3u8), so the player must stream it rather than download a single
 * file.
 */
private const val GET_MUSIC_URL = "m3u8_file"
private const val GET_MUSIC_URL_TIME = "m3u8_file_time"
private const val GET_NO_COUNT_FLAG = "no_count_flag"
private const val GET_POINT = "point"
private const val GET_POINT_SYSTEM_FLAG = "point_system_flag"
private const val GET_RALLY_ID = "rally_id"
private const val GET_RALLY_STATU_FLAG = "rally_condition_flag"
private const val GET_REQUIRE_FLAG = "require_flag"
private const val GET_RESOURCE_NUMBER = "order_no"
private const val GET_RESULT = "result"
private const val GET_STAMP_IMAGE = "stamp_image"
private const val GET_STAMP_IMAGE_TIME = "stamp_image_time"
private const val GET_STAMP_METHOD_FLAG = "stamp_method"
private const val POST_FLAG_BENEFIT_USE = "benefit_use_flag"
/**
 * The value is the same as GET_GROUP_ID; posted and read keys are kept apart so either side can
 * change without the other.
 */
private const val POST_GROUP_ID = "group_id"
private const val POST_LATI = "latitude"
private const val POST_LOGI = "longitude"
private const val POST_RALLY_ID = "rally_id"
private const val POST_SEARCH = "search"

class GetCheckPointListRequest(
    private val context: Context?, private val rallyId: String, private val groupId: String,
    private val gpsFlag: Boolean, private val benefitFlag: Boolean,
    private val listener: Listener, private val flagMap: Boolean = false,
    private val search: String = ""
) {

    private var points = 0

    init {
        // Map mode takes precedence over gpsFlag, so the native GPS endpoint is used whenever
        // flagMap is set, even if gpsFlag is false.
        val url = when {
            flagMap -> "api/checkpoint/get_checkpoint_list_from_gps_native"
            gpsFlag -> "api/checkpoint/get_checkpoint_list_from_gps"
            else -> "api/checkpoint/get_checkpoint_list"
        }
        // The request is sent as soon as the object is constructed; the instance only needs to
        // exist to fire the call.
        Request(context, url, post(), listener())
    }

    /**
     * スポット一覧取得API・送信
     *
     * @return 送信情報
     */
    private fun post(): FormBody {
        val builder = FormBody.Builder()
            .add("rally_id", rallyId)
            .add("group_id", groupId)
            .add("search", search)
        // Map mode also sends coordinates even when gpsFlag is false. The values are the last
        // recorded position, not a fresh fix.
        if (gpsFlag || flagMap) {
            builder.add("latitude", GPS.lastLatitude)
            builder.add("longitude", GPS.lastLongitude)
        }
        // Leaving benefitFlag false omits the field entirely rather than sending "0".
        if (benefitFlag) builder.add("benefit_use_flag", "1")
        return builder.build()
    }

    /**
     * リスナーセット
     *
     * @return リスナー
     */
    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                val result = responseObject.getJSONObject("result")
                // Prints the whole result, indented by 4, to standard output on every success.
                println(result.toString(4))
                // チェックポイントの一覧取得
                val listArray = if (flagMap) null else result.getJSONArray("checkpoints")
                // マップモードの場合、チェックポイントのマップ一覧取得
                val mapArray = if (flagMap) result.getJSONArray("checkpoints_map") else null
                // マップモードの場合、チェックポイントのリスト一覧取得
                val nearArray = if (flagMap) result.getJSONArray("checkpoints_list") else null
                // マスターラリーかどうか判定
                val masterRallyFlag = isMasterRallyFlag(result)
                // ポイントシステムのラリーかどうかの判定
                val pointSystemFlag = isPointSystemFlag(result, "point_system_flag")
                // ラリーのスタンプ最大数
                val stampMaxCount = result.getString("stamp_max_count")
                // ラリーのポイント数
                val stampedCount = result.getString("stamped_count")
                // ラリー単位
                val stampedCountUnit = result.getString("stamped_count_unit")
                // 初回アクセスのみ表示名取得
                val firstViewFlag = result.getString("first_view_flag")
                // クラスター表示するか判定
                val clusteringFlag = if (gpsFlag) result.getString("clustering_flag") else "0"

                val listData = ArrayList<CheckPointModel>()
                // Exactly one of these arrays sources is non-null: map mode fills mapArray and
                // nearArray and leaves listArray null, otherwise only listArray is read. The lists
                // not in use reach the listener empty, never null.
                if (listArray != null) for (i in 0 until listArray.length()) {
                    // チェックポイント
                    val checkpoint = listArray.getJSONObject(i)
                    val checkpointData = checkpoint(checkpoint, result)
                    // データ追加
                    listData.add(checkpointData)
                }

                val mapData = ArrayList<CheckPointModel>()
                if (mapArray != null) for (i in 0 until mapArray.length()) {
                    // チェックポイント
                    val checkpoint = mapArray.getJSONObject(i)
                    val checkpointData = checkpoint(checkpoint, result)
                    // データ追加
                    mapData.add(checkpointData)
                }

                val nearData = ArrayList<CheckPointModel>()
                if (nearArray != null) for (i in 0 until nearArray.length()) {
                    // チェックポイント
                    val checkpoint = nearArray.getJSONObject(i)
                    val checkpointData = checkpoint(checkpoint, result)
                    // データ追加
                    nearData.add(checkpointData)
                }

                listener.onSuccess(
                    masterRallyFlag, pointSystemFlag, stampMaxCount, stampedCount,
                    stampedCountUnit, firstViewFlag, clusteringFlag, listData, mapData, nearData
                )
            }
        }
    }

    /**
     * Kotlin用データモデルに変換
     *
     * @param checkPointObject チェックポイント情報
     * @param resultObject すべての情報
     * @return Kotlin用データモデル
     */
    private fun checkpoint(checkPointObject: JSONObject, resultObject: JSONObject): CheckPointModel {
        // チェックポイントの表示順
        val orderNo = checkPointObject.getString("order_no")
        // ラリーID
        val rally = checkPointObject.getString("rally_id")
        // チェックポイントID
        val checkpointId = checkPointObject.getString("id")
        // 加盟店ID
        val merchantId = checkPointObject.getString("merchant_id")
        // 参加フラグ
        val participateFlag = resultObject.getString("participate_flag")
        // 必須フラグ
        val requireFlag = checkPointObject.getString("require_flag")
        // スタンプ済みフラグ, YES・NO判定
        val stampedFlag = checkGetStamp(checkPointObject.getString("stamped_flag"))
        // ignore_flag
        val ignoreFlag = checkPointObject.getString("ignore_flag")
        // デジタルスタンプフラグ
        val digitalStampFlag = checkPointObject.getString("digital_stamp_flag")
        // スタンプ取得方法
        val stampMethod = checkPointObject.getString("stamp_method")
        // メイン画像
        val mainImage = checkPointObject.getString("main_image")
        // メイン画像時刻
        val mainImageTime = checkPointObject.getString("main_image_time")
        // メイン画像2
        val main2Image = checkPointObject.getString("main2_image")
        // メイン画像時刻2
        val main2ImageTime = checkPointObject.getString("main2_image_time")
        // マップ画像
        val mapImage = checkPointObject.getString("map_image")
        // マップ画像時刻
        val mapImageTime = checkPointObject.getString("map_image_time")
        // カード画像
        val cardImage = checkPointObject.getString("card_image")
        // カード画像時刻
        val cardImageTime = checkPointObject.getString("card_image_time")
        // スタンプ押印後画像
        val stampImage = checkPointObject.getString("stamp_image")
        // スタンプ押印後画像時刻
        val stampImageTime = checkPointObject.getString("stamp_image_time")
        // グループ
        val groupName = checkPointObject.getString("group_name")
        // スポット名
        val name = checkPointObject.getString("name")
        // スポット詳細
        val description = checkPointObject.getString("description")
        // 住所
        val address = checkPointObject.getString("address")
        // 緯度
        val latitude = checkPointObject.getString("latitude")
        // 経度
        val longitude = checkPointObject.getString("longitude")
        // 電話番号
        val tel = checkPointObject.getString("tel")
        // リンクURL
        val url = checkPointObject.getString("url")
        // スポット営業時間
        val businessHours = checkPointObject.getString("business_hours")
        // 定休日
        val holiday = checkPointObject.getString("holiday")
        // スタンプ条件
        val stampRequirement = checkPointObject.getString("stamp_requirement")
        // スポット特典
        val benefit = checkPointObject.getString("benefit")
        // スポット備考
        val remarks = checkPointObject.getString("remarks")
        // ピン画像 パス
        val pinImage = checkPointObject.getString("pin_image")
        // ピン画像 時間
        val pinImageTime = checkPointObject.getString("pin_image_time")
        // ピン画像
        val bitmap = checkPinImage(pinImage, pinImageTime)
        // 距離
        val distance = if (gpsFlag) checkPointObject.getString("distance") else ""
        // メイン画像数
        val mainImageCount = checkPointObject.getString("main_image_count")
        // 音楽の先頭ファイル、空の場合は空文字
        val musicUrl =
            if (checkPointObject.getString("m3u8_file").isNotEmpty()) checkPointObject.getString("m3u8_file") + "?t=" + checkPointObject.getString(
                "m3u8_file_time"
            ) else ""
        // ネイティブファイルパス
        val nativeFilePath = checkPointObject.getString("native_file_path")
        // クーポンがあるかどうか判定
        val couponFlag = checkPointObject.getString("coupon_flag")
        // クーポン名
        val couponName = checkPointObject.getString("coupon_name")
        // クーポン詳細
        val couponDetail = checkPointObject.getString("coupon_description")
        // クーポン画像URL
        val couponUrl = checkPointObject.getString("coupon_image_url")
        // クーポン画像時間
        val couponCimage = checkPointObject.getString("coupon_image_time")
        // クーポン有効期限
        val couponPeriod = context?.getString(
            R.string.text96,
            checkPointObject.getString("coupon_formatted_validity_period")
        )
            ?: checkPointObject.getString("coupon_formatted_validity_period")
        // クーポンボタン種類
        val couponButtonType = checkPointObject.getString("coupon_button_type")
        // 期間外フラグ
        val periodOverFlag = checkPointObject.getString("period_over_flag")
        // ポイント
        val point = checkPointObject.getString("point")
        // ラリーのステータスを判定
        val rallyStatu = isRallyStatu(resultObject)
        // カウントフラグを判定
        val noCountFlag = isNoCountFlag(checkPointObject.getString("no_count_flag"))
        // 追加ボタンを表示するかどうかの判定
        val addPopupButtonFlag = isExplanationButtonFlag(
            checkPointObject,
            "add_popup_flag",
            "add_popup_button_name"
        )
        // 追加画像を表示するかどうかの判定
        val addPopupImageFlag = isExplanationImageFlag(
            checkPointObject,
            "add_popup_image_flag",
            "add_popup_image_path",
            "add_popup_image_time"
        )
        // 追加動画を表示するかどうかの判定
        val addPopupMovieFlag = isExplanationMoverFlag(
            checkPointObject,
            "add_popup_movie_flag",
            "add_popup_movie_path",
            "add_popup_movie_time"
        )
        // 追加音楽を表示するかどうかの判定
        val addPopupSoundFlag = isExplanationMusicFlag(
            checkPointObject,
            "add_popup_sound_flag",
            "add_popup_sound_path",
            "add_popup_sound_time"
        )
        // 追加ポップアップのタイトル
        val addPopupTitle = checkPointObject.getString("add_popup_title")
        // 追加ポップアップの文章
        val addPopupText = checkPointObject.getString("add_popup_text")
        // 追加ポップアップのモデル
        val explanationModel = ExplanationModel(
            addPopupButtonFlag, addPopupImageFlag, addPopupMovieFlag, addPopupSoundFlag,
            addPopupTitle, addPopupText
        )
        // バナー集合
        val banner = banner(checkPointObject)

        // Argument order must match the CheckPointModel constructor exactly, because most
        // parameters are Strings and a swap would still compile.
        return CheckPointModel(
            orderNo, rally, checkpointId, merchantId, participateFlag, requireFlag, stampedFlag,
            ignoreFlag, digitalStampFlag, stampMethod, mainImage, mainImageTime,
            main2Image, main2ImageTime, mapImage, mapImageTime, cardImage, cardImageTime,
            stampImage, stampImageTime, groupName,
            name, description, address, latitude, longitude,
            tel, url, businessHours, holiday, stampRequirement, benefit, remarks, "",
            bitmap, distance, mainImageCount, musicUrl,
            nativeFilePath, couponFlag, couponName, couponDetail, couponUrl, couponCimage,
            couponPeriod, couponButtonType, periodOverFlag, null, rallyStatu,
            noCountFlag, point, "", false, explanationModel, banner
        )
    }

    /**
     * スタンプ済み判定
     *
     * @param text JSON上での判定
     * @return 判定
     */
    private fun checkGetStamp(text: String): String {
        // Counts stamped checkpoints as a side effect of parsing, only for the exact string "1".
        // The total keeps growing across every array parsed by this instance, so a checkpoint in
        // both the map and near lists counts twice.
        if ("1" == text) points += 1
        return text
    }

    /**
     * ピン画像処理
     *
     * @param pinImage ピン画像 パス
     * @param pinImageTime ピン画像 時間
     * @return ピン画像
     */
    private fun checkPinImage(pinImage: String, pinImageTime: String): Bitmap? {
        return try {
            // Glide's submit().get() blocks until the bitmap loads, so this must run off the main
            // thread. Any load failure, including interruption, yields a null pin rather than
            // failing the whole list.
            if (pinImage != "" && context != null) Glide.with(context).asBitmap()
                .load(ImageManager.get(context, pinImage, pinImageTime)).submit().get()
            else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * ラリーのステータスを判定
     *
     * @param jsonObject すべての情報
     * @return 判定
     */
    private fun isRallyStatu(jsonObject: JSONObject): Boolean {
        // Only the exact string "3" counts as true; any other condition value, including an empty
        // one, gives false.
        return "3" == jsonObject.getString("rally_condition_flag")
    }

    /**
     * 追加ボタンを表示するかどうかの判定
     *
     * @param jsonObject 情報
     * @param flag JSON上でのフラグ
     * @param name JSON上での名前
     * @return 判定、詳細
     */
    private fun isExplanationButtonFlag(
        jsonObject: JSONObject, flag: String, name: String
    ): Pair<Boolean, String> {
        // Any flag value other than "1" means hidden, but the name is still read, so the key must
        // exist.
        return Pair("1" == jsonObject.getString(flag), jsonObject.getString(name))
    }

    /**
     * 追加画像を表示するかどうかの判定
     *
     * @param jsonObject 情報
     * @param flag JSON上でのフラグ
     * @param path JSON上でのパス
     * @param time JSON上での画像時刻
     * @return 判定、パス、画像時刻
     */
    private fun isExplanationImageFlag(
        jsonObject: JSONObject, flag: String, path: String, time: String
    ): Triple<Boolean, String, String> {
        return Triple(
            "1" == jsonObject.getString(flag), jsonObject.getString(path),
            jsonObject.getString(time)
        )
    }

    /**
     * 追加動画を表示するかどうかの判定
     *
     * @param jsonObject 情報
     * @param flag JSON上でのフラグ
     * @param path JSON上でのパス
     * @param time JSON上での画像時刻
     * @return 判定、パス、画像時刻
     */
    private fun isExplanationMoverFlag(
        jsonObject: JSONObject, flag: String, path: String, time: String
    ): Triple<Boolean, String, String> {
        return Triple(
            "1" == jsonObject.getString(flag), jsonObject.getString(path),
            jsonObject.getString(time)
        )
    }

    /**
     * 追加音楽を表示するかどうかの判定
     *
     * @param jsonObject 情報
     * @param flag JSON上でのフラグ
     * @param path JSON上でのパス
     * @param time JSON上での画像時刻
     * @return 判定、パス、画像時刻
     */
    private fun isExplanationMusicFlag(
        jsonObject: JSONObject, flag: String, path: String, time: String
    ): Triple<Boolean, String, String> {
        return Triple(
            "1" == jsonObject.getString(flag), jsonObject.getString(path),
            jsonObject.getString(time)
        )
    }

    /**
     * スポットがカウント対象外かどうかの判定
     *
     * @param noCountFlag JSON上でのフラグ
     * @return 判定
     */
    private fun isNoCountFlag(noCountFlag: String): Boolean {
        // Only "1" marks the spot as excluded from the count.
        return "1" == noCountFlag
    }

    /**
     * バナー集合
     *
     * @param checkPointObject 情報
     * @return バナー集合
     */
    private fun banner(checkPointObject: JSONObject): MutableList<Triple<String, String, String>> {
        // There are always exactly three entries, in order banner, banner2, banner3, even when
        // their values are empty. Every key must exist or getString throws.
        return mutableListOf(
            Triple(
                checkPointObject.getString("banner_image"),
                checkPointObject.getString("banner_url"),
                checkPointObject.getString("banner_position")
            ), Triple(
                checkPointObject.getString("banner2_image"),
                checkPointObject.getString("banner2_url"),
                checkPointObject.getString("banner2_position")
            ), Triple(
                checkPointObject.getString("banner3_image"),
                checkPointObject.getString("banner3_url"),
                checkPointObject.getString("banner3_position")
            )
        )
    }

    /**
     * マスターラリーかどうか判定
     *
     * @param jsonObject 情報
     * @return 判定
     */
    private fun isMasterRallyFlag(jsonObject: JSONObject): Boolean {
        // Only "1" marks a master rally, and a missing key throws JSONException.
        return "1" == jsonObject.getString("master_flag")
    }

    /**
     * ポイントシステムかどうか判定
     *
     * @param jsonObject 情報
     * @return 判定
     */
    private fun isPointSystemFlag(jsonObject: JSONObject, pointSystemFlag: String): Boolean {
        return "1" == jsonObject.getString(pointSystemFlag)
    }

    /**
     * リスナー
     */
    interface Listener {
        /**
         * 成功
         *
         * @param masterRallyFlag マスターラリーかどうか
         * @param pointSystemFlag ポイントシステムかどうか
         * @param maxPoint ラリーのスタンプ最大数
         * @param points ラリーのポイント数
         * @param pointType ラリー単位
         * @param firstViewFlag 初回アクセスのみ表示名取得
         * @param clusteringFlag クラスター表示するか判定
         * @param checkpointList チェックポイントの一覧
         * @param mapList チェックポイントのマップ一覧
         * @param distanceList チェックポイントのリスト一覧
         */
        fun onSuccess(
            masterRallyFlag: Boolean, pointSystemFlag: Boolean, maxPoint: String,
            points: String, pointType: String, firstViewFlag: String,
            clusteringFlag: String, checkpointList: List<CheckPointModel>, mapList: List<CheckPointModel>,
            distanceList: List<CheckPointModel>
        )
    }

}
