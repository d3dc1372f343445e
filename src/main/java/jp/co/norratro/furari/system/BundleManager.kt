/*
 * Keeps screen and session state in one Bundle supplied by the caller, through pairs of save and
 * get methods that flatten models or app-wide objects into primitive and string entries under
 * fixed string keys, then rebuild them later. The Bundle is the only state the class holds, so a
 * get returns what the last save on that same Bundle wrote, or a fixed default when the key is
 * absent. Some keys are written by more than one method, so the latest call wins: rally_id is
 * written by saveRallyId, saveCheckPointListHandle and saveCheckPointDetailItem, and the left and
 * right image keys by both check point detail savers. Save sources include Device, GPS,
 * PushNotification and RallyDetailFragment.rallyDetailHandle, each read at the moment of the call.
 */
package jp.co.norratro.furari.system

import android.content.Context
import android.os.Bundle
import android.view.View

import com.google.android.gms.maps.model.LatLng

import jp.co.norratro.furari.fragment.home.RallyDetailFragment
import jp.co.norratro.furari.handle.CheckPointListHandle
import jp.co.norratro.furari.navigation.NavigationModel
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.recyclerview.model.SwipeModel
import jp.co.norratro.furari.user.Device
import jp.co.norratro.furari.user.KeyGenerator

private const val KEY_UUID = "key_uuid"

private const val KEY_PRIVATE = "key_private"

private const val KEY_PUBLIC = "key_public"

private const val FLAG_NOT_LOGIN_LINE_SCREEN = "not_login_line_screen"

private const val REGISTRATION_FLAG = "registration_flag"

private const val DEVICE_ONLINE_FLAG = "device_online_flag"

private const val DEVICE_fIRST_POPUP_FLAG = "first_popup_flag"

private const val DEVICE_SESSION_ID = "device_session_id"

private const val DEVICE_UUID = "device_uuid"

private const val BENEFITS_USER_ID = "users_benefit_id"

private const val BENEFITS_RALLY_ID = "rally_benefit_id"

private const val NOTIFICATION_ID = "notification_id"

private const val RALLY_ID = "rally_id"

private const val CHECKPOINT_ID = "checkpoint_id"

private const val GROUP_ID = "group_id"

private const val GROUP_FLAG = "group_flag"

private const val HISTORY_FLAG = "history_flag"

private const val MASTER_RALLY_FLAG_TOP = "master_rally_flag_top"

private const val MASTER_RALLY_FLAG = "master_rally_flag"

private const val CHECKPOINT_LIST_CARD_TYPE = "card_type"

private const val CHECKPOINT_DETAIL_ID = "checkpoint_id"

private const val CHECKPOINT_DETAIL_MERCHANT_ID = "merchant_id"

private const val CHECKPOINT_DETAIL_JOIN_FLAG = "checkpoint_join_flag"

private const val CHECKPOINT_DETAIL_NAME = "checkpoint_detail_name"

private const val CHECKPOINT_DETAIL_IMAGE_COUNT = "checkpoint_detail_image_count"

private const val CHECKPOINT_DETAIL_CARD_TYPE = "checkpoint_detail_card_type"

private const val CHECKPOINT_DETAIL_EREA = "checkpoint_detail_erea"

private const val CHECKPOINT_DETAIL_TIME = "checkpoint_detail_time"

private const val CHECKPOINT_DETAIL_LONGITUDE = "checkpoint_detail_longitude"

private const val CHECKPOINT_DETAIL_LATITUDE = "checkpoint_detail_latitude"

private const val CHECKPOINT_DETAIL_TEL = "checkpoint_detail_tel"

private const val CHECKPOINT_DETAIL_HOLIDAY = "checkpoint_detail_holiday"

private const val CHECKPOINT_DETAIL_URL = "checkpoint_detail_url"

private const val CHECKPOINT_DETAIL_DIGITAL_STAMP_FLAG = "checkpoint_detail_digital_stamp_flag"

private const val CHECKPOINT_DETAIL_INPRINT_STAMP_FLAG =
    "checkpoint_detail_inprint_stamp_flag"

private const val CHECKPOINT_DETAIL_STAMP_METHOD_FLAG = "checkpoint_detail_method_flagt"

private const val CHECKPOINT_DETAIL_IMAGE_POSI = "checkpoint_detail_iamge_POSI"

private const val CHECKPOINT_DETAIL_IMAGE_PHOTO = "checkpoint_detail_iamge_photo"

private const val CHECKPOINT_DETAIL_IMAGE_INPRINT_STAMP =
    "checkpoint_detail_iamge_inprint_stamp"

private const val CHECKPOINT_DETAIL_IMAGE_MAP = "checkpoint_detail_iamge_map"

private const val CHECKPOINT_DETAIL_IMAGE_LEFT = "checkpoint_detail_iamge_left"

private const val CHECKPOINT_DETAIL_IMAGE_RIGHT = "checkpoint_detail_iamge_right"

private const val CHECKPOINT_DETAIL_IMAGE_INPRINT_STAMP_TIME_STAMP =
    "checkpoint_detail_iamge_inprint_stamp_time_stamp"

private const val CHECKPOINT_DETAIL_IMAGE_RIGHT_TIME_STAMP_ =
    "checkpoint_detail_iamge_right_time_stamp"

private const val CHECKPOINT_DETAIL_IMAGE_LEFT_TIME_STAMP =
    "checkpoint_detail_iamge_left_time_stamp"

private const val CHECKPOINT_DETAIL_IMAGE_MAP_TIME_STAMP =
    "checkpoint_detail_iamge_map_time_stamp"

private const val CHECKPOINT_DETAIL_BENEFITS = "checkpoint_detail_benefits"

private const val CHECKPOINT_DETAIL_DESCRIPTION = "checkpoint_detail_description"

private const val CHECKPOINT_DETAIL_REMARKS = "checkpoint_detail_remarks"

private const val CHECKPOINT_DETAIL_DISTANE = "checkpoint_detail_distane"

private const val CHECKPOINT_DETAIL_END_FLAG = "checkpoint_detail_end_flag"

private const val STAMP_CARD_LINE_SIZE = "stamp_card_line_size"

private const val TYPE_LINE = "type_line"

private const val ACCOUNT_RELATED_LAYOUT_TYPE = "account_related_layout_type"

private const val USER_LOCATION_LAST_LATITUDE = "last_latitude"

private const val USER_LOCATION_LAST_LONGITUDE = "last_longitude"

private const val NAVIGATION_BAR_UNREAD_NOTIFICATION_COUNT =
    "navigation_bar_unread_notification_count"

private const val NAVIGATION_BAR_AVAILABLE_BENEFITS_COUNT =
    "navigation_bar_available_benefits_count"

private const val PUSH_NOTIFICATION_UNREAD_COUNT =
    "push_notification_unread_count"

private const val NAVIGATION_BAR_SELECT_POSITION =
    "navigation_bar_select_position"

private const val TAB_LAYOUT_SELECT_POSITION = "tab_layout_select_position"

private const val MAP_MARKER_LAST_POSITION = "map_marker_last_position"

private const val MAP_LIST_VISIBILITY = "map_list_visibility"

private const val MAP_CAMERA_LAST_LATITUDE = "map_camera_last_latitude"

private const val MAP_CAMERA_LAST_LONGITUDE = "map_camera_last_longitude"

private const val CHECKPOINT_DETAIL_SYSTEM_POINT_FLAG = "system_point_flag"

private const val COUPON_RALLY_ID = "coupon_rally_id"

private const val SWIPE_ID = "swipe_id"

private const val SWIPE_IMAGE_MAIN = "swipe_image_main"

private const val SWIPE_IMAGE = "swipe_image"

private const val SWIPE_NAME = "swipe_name"

private const val SWIPE_POSI = "swipe_POSI"

private const val SWIPE_GLAY_FLAG = "swipe_glay_flag"

private const val SWIPE_BAN_FLAG = "swipe_ban_flag"

private const val SWIPE_OUTLINE = "swipe_outline"

private const val SWIPE_LIMIT_COUNT = "swipe_limit_count"

private const val SWIPE_PERIOD = "swipe_period"

private const val SWIPE_BUTTON_TEXT = "swipe_button_text"

private const val SWIPE_BUTTON_TYPE = "swipe_button_type"

private const val SWIPE_USED_FLAG = "swipe_used_flag"

private const val SWIPE_IMAGE_TIME = "swipe_image_time"

private const val SWIPE_IMAGE_MAIN_TIME = "swipe_image_main_time"

private const val RELOAD_COUPON_RALLY_FLAG = "reloa_coupon_rally_flag"

/**
 *
 *　アプリ　ライフサイクルの為の　Bundleデータを管理するClassです
 *
 */
class BundleManager(private val bundle: Bundle) {


    /**
     * Copies the current fields of Device into the Bundle and returns that same Bundle, so a
     * caller can hand it straight on. The Bundle holds a snapshot, so later changes to Device are
     * not seen until this runs again.
     */
    fun saveDeviceData(): Bundle {

        bundle.putBoolean("first_popup_flag", Device.firstPopupFlag)
        bundle.putString("device_session_id", Device.sessionId)
        bundle.putString("device_session_id", Device.sessionId)
        bundle.putString("device_uuid", Device.uuid)
        bundle.putBoolean("device_online_flag", Device.onlineFlag)

        return bundle
    }

    /**
     * Reads the uuid, session id and online flag stored by saveDeviceData and passes them with the
     * given context to Device.setup, returning whatever that call returns. Missing keys come back
     * as "" for the two strings and false for the flag, so a Bundle that never went through
     * saveDeviceData still reaches Device.setup with those defaults.
     */
    fun restoreDeviceData(context: Context): Context? {

        val uuid = bundle.getString("device_uuid", "")
        val sessionId = bundle.getString("device_session_id", "")
        val onlineFlag = bundle.getBoolean("device_online_flag", false)
        return Device.setup(context, uuid, sessionId, onlineFlag)

    }

    /**
     * ラリーの登録フラグ状態を保存
     *  Argument　：　Boolean
     * Bundle　：　registration_flag
     */

    fun saveRegistrationFlag(flag: Boolean) {

        bundle.putBoolean("registration_flag", flag)

    }

    /**
     * Uses Bundle.getBoolean without a default, which yields false when the key was never written
     * or holds a value that is not a Boolean.
     */
    fun getRegistrationFlag(): Boolean {

        return bundle.getBoolean("registration_flag")

    }

    /**
     * ラリーのIDを保存
     *  Argument　：　String
     * Bundle　：　rally_id
     */

    fun saveRallyId(id: String) {

        // rally_id is shared: saveCheckPointListHandle calls this method and
        // saveCheckPointDetailItem writes the same key directly, so whichever runs last decides
        // what getRallyId, getCheckPointListHandle and getCheckPointDetailItem return.
        bundle.putString("rally_id", id)

    }

    /**
     * Returns "" when no rally id was saved. Bundle.getString with a default also falls back to it
     * when a null was stored under the key.
     */
    fun getRallyId(): String {
        return bundle.getString("rally_id", "")
    }

    /**
     * ラリーのグループIDを保存
     *  Argument　：　String
     * Bundle　：　group_id
     */

    fun saveGroupId(id: String) {

        // Also written through saveCheckPointListHandle, so a list-handle save replaces any group
        // id stored here.
        bundle.putString("group_id", id)

    }

    fun getGroupId(): String {
        return bundle.getString("group_id", "")
    }

    /**
     * ラリーのグループFlagを保存
     *  Argument　：　String
     * Bundle　：　group_flag
     */

    fun saveGroupFlag(flag: String) {

        // The group flag is kept as text, not as a Boolean. It round-trips unchanged and reads
        // back as "" when absent.
        bundle.putString("group_flag", flag)

    }

    fun getGroupFlag(): String {
        return bundle.getString("group_flag", "")
    }

    /**
     * ベネフィットのラリですIDを保存
     * Argument  :  String
     * Bundle  :  rally_benefit_id
     */

    fun saveBenefitsRallyId(id: String) {

        // Kept under rally_benefit_id, a key apart from rally_id, so it never disturbs the rally
        // id used by the check point methods.
        bundle.putString("rally_benefit_id", id)

    }

    fun getBenefitsRallyId(): String {
        return bundle.getString("rally_benefit_id", "")
    }

    /**
     * ベネフィットのラリーユーザーIDを保存
     * Argument  :  String
     * Bundle  :  users_benefit_id
     */

    fun saveBenefitsUserId(id: String) {

        // Kept under users_benefit_id; getBenefitsUserId returns "" when nothing was stored.
        bundle.putString("users_benefit_id", id)

    }

    fun getBenefitsUserId(): String {
        return bundle.getString("users_benefit_id", "")
    }

    /**
     * Stores the id under notification_id; getNotificationId returns it, or "" if nothing was
     * stored.
     */
    fun saveNotificationId(id: String) {

        bundle.putString("notification_id", id)

    }

    fun getNotificationId(): String {
        return bundle.getString("notification_id", "")
    }

    /**
     * Writes the flag and immediately reads it back with the flag itself as default, so the
     * returned value always equals the argument. The return lets a caller save and assign in one
     * expression.
     */
    fun saveHistoryFlag(flag: Boolean): Boolean {

        bundle.putBoolean("history_flag", flag)
        return bundle.getBoolean("history_flag", flag)
    }

    /**
     * Defaults to false when no history flag was saved.
     */
    fun getHistoryFlag(): Boolean {
        return bundle.getBoolean("history_flag", false)
    }

    /**
     * NavigationModelの情報を保存
     * Argument  :  NavigationModel
     * Bundle  :  navigation_bar_select_position
     *            navigation_bar_available_benefits_count
     *            navigation_bar_unread_notification_count
     */

    fun saveNavigationModel(navigationModel: NavigationModel): NavigationModel {

        // The select position is kept as an Int while both counts are kept as Strings, matching
        // the NavigationModel fields. The model itself is returned unchanged for chaining.
        bundle.putInt("navigation_bar_select_position", navigationModel.activateIconPosition)
        bundle.putString(
                "navigation_bar_available_benefits_count",
                navigationModel.availableBenefitsCount
        )
        bundle.putString(
                "navigation_bar_unread_notification_count",
                navigationModel.unreadNotificationCount
        )

        return navigationModel
    }

    /**
     * Builds a new NavigationModel positionally as (position, benefits count, unread count), so
     * this call must follow the constructor's parameter order. Absent keys give position 0 and ""
     * for both counts; for example, a fresh Bundle yields NavigationModel(0, "", "").
     */
    fun getNavigationModel(): NavigationModel {

        val selectPosition = bundle.getInt("navigation_bar_select_position", 0)
        val availableBenefitsCount = bundle.getString(
                "navigation_bar_available_benefits_count",
                ""
        )
        val unreadNotificationCount = bundle.getString(
                "navigation_bar_unread_notification_count",
                ""
        )

        return NavigationModel(
                selectPosition,
                availableBenefitsCount,
                unreadNotificationCount
        )

    }

    /**
     * 選択された　TabLayoutのPositionを保存
     * Argument  :  Int
     * Bundle  :  tab_layout_select_position
     */

    fun saveTabLayoutSelectPosition(position: Int?) {

        // A null position is stored as 0, so after a round trip a null, an explicit 0 and a
        // missing key all read back as 0.
        bundle.putInt(
                "tab_layout_select_position", position
                ?: 0
        )

    }

    /**
     * Also read by getCheckPointListHandle as groupTagPosition, because saveCheckPointListHandle
     * stores that value through saveTabLayoutSelectPosition.
     */
    fun getTabLayoutSelectPosition(): Int {

        return bundle.getInt("tab_layout_select_position", 0)

    }

    /**
     * CheckPointのImageListHandleの情報を保存
     * Argument  :  CheckPointListHandle
     * Bundle  :  card_type
     *            master_rally_flag
     */

    fun saveCheckPointListHandle(checkPointListHandle: CheckPointListHandle): CheckPointListHandle {

        // Four fields go through the single-value savers, so they land on the keys those methods
        // use (rally_id, group_id, group_flag, tab_layout_select_position) and overwrite values
        // saved there. The group tag position also passes through the null-to-0 rule of
        // saveTabLayoutSelectPosition.
        saveRallyId(checkPointListHandle.rallyId)
        saveGroupId(checkPointListHandle.groupId)
        saveGroupFlag(checkPointListHandle.groupFlag)
        saveTabLayoutSelectPosition(checkPointListHandle.groupTagPosition)
        // card_type belongs to the list handle and is a key apart from
        // checkpoint_detail_card_type, which saveCheckPointDetailItem writes.
        bundle.putString("card_type", checkPointListHandle.cardType)
        bundle.putBoolean("master_rally_flag", checkPointListHandle.masterRallyFlag)
        bundle.putBoolean("system_point_flag", checkPointListHandle.systemPointFlag)

        return checkPointListHandle
    }

    /**
     * Reads back through the same getters the saver wrote through, so both sides must keep the
     * same keys. On a fresh Bundle the result has "" for the ids, group flag and card type,
     * position 0, and both flags false.
     */
    fun getCheckPointListHandle(): CheckPointListHandle {

        val rallyId = getRallyId()
        val groupId = getGroupId()
        val groupFlag = getGroupFlag()
        val tabLayoutSelectPosition = getTabLayoutSelectPosition()
        val cardType = bundle.getString("card_type", "")
        val masterRallyFlag = bundle.getBoolean("master_rally_flag", false)
        val systemPointFlag = bundle.getBoolean("system_point_flag", false)

        return CheckPointListHandle(
                rallyId = rallyId,
                groupId = groupId,
                groupFlag = groupFlag,
                groupTagPosition = tabLayoutSelectPosition,
                cardType = cardType,
                masterRallyFlag = masterRallyFlag,
                systemPointFlag = systemPointFlag
        )

    }

    /**
     * CheckPointのImageURLを保存
     * Argument  :  CheckPointModel
     * Bundle  :  rally_id                                         ラリーID
     *            checkpoint_id                                    チェックポイントID
     *            merchant_id                                      店舗ID
     *            checkpoint_join_flag                             参加フラグ
     *            checkpoint_detail_end_flag                       ラリー終了フラグ
     *            checkpoint_detail_inprint_stamp_flag             刻印フラグ
     *            checkpoint_detail_digital_stamp_flag             電子スタンプ
     *            checkpoint_detail_method_flagt                   捺印方法
     *            checkpoint_detail_iamge_left                     左側の画像
     *            checkpoint_detail_iamge_left_time_stamp          LeftTimeStamp
     *            checkpoint_detail_iamge_right                    右側画像
     *            checkpoint_detail_iamge_right_time_stamp         RightTimeStamp
     *            checkpoint_detail_iamge_map                      Map画像
     *            checkpoint_detail_iamge_map_time_stamp           Map画像TimeStamp
     *            checkpoint_detail_iamge_inprint_stamp            刻印画像
     *            checkpoint_detail_iamge_inprint_stamp_time_stamp 刻印画像TimeStamp
     *            checkpoint_detail_name                           名前
     *            checkpoint_detail_description                    アウトライン
     *            checkpoint_detail_erea                           エリア
     *            checkpoint_detail_latitude                       緯度
     *            checkpoint_detail_longitude                      経度
     *            checkpoint_detail_tel                            Tel
     *            checkpoint_detail_url                            URL
     *            checkpoint_detail_time                           営業時間
     *            checkpoint_detail_holiday                        定休日
     *            checkpoint_detail_benefits                       特典
     *            checkpoint_detail_remarks                        備考
     *            checkpoint_detail_card_type                      カードタイプ
     *            checkpoint_detail_distane                        距離
     *            checkpoint_detail_image_count                    イメージ数
     */

    fun saveCheckPointDetailItem(checkPointModel: CheckPointModel): CheckPointModel {

        // Thirty entries are written, one per field. rally_id is the key saveRallyId uses, and the
        // left and right image keys plus their time stamps are shared with
        // saveCheckPointDetailImage, so the later of those saves decides what either getter
        // returns.
        bundle.putString("rally_id", checkPointModel.rallyId)
        bundle.putString("checkpoint_id", checkPointModel.checkPointId)
        bundle.putString("merchant_id", checkPointModel.merchantId)
        bundle.putString("checkpoint_join_flag", checkPointModel.joinFlag)
        // rallyEndFlag is the only Boolean written here; every other field is stored as a String,
        // including latitude, longitude, distane and the image count.
        bundle.putBoolean("checkpoint_detail_end_flag", checkPointModel.rallyEndFlag)
        bundle.putString("checkpoint_detail_inprint_stamp_flag", checkPointModel.inprintStampFlag)
        bundle.putString("checkpoint_detail_digital_stamp_flag", checkPointModel.digitalStampFlag)
        bundle.putString("checkpoint_detail_method_flagt", checkPointModel.stampMethodFlag)
        bundle.putString("checkpoint_detail_iamge_left", checkPointModel.imageUrlLeft)
        bundle.putString("checkpoint_detail_iamge_left_time_stamp", checkPointModel.imageUrlLeftTimeStamp)
        bundle.putString("checkpoint_detail_iamge_right", checkPointModel.imageUrlRight)
        bundle.putString("checkpoint_detail_iamge_right_time_stamp", checkPointModel.imageUrlRightTimeStamp)
        bundle.putString("checkpoint_detail_iamge_map", checkPointModel.mapImage)
        bundle.putString("checkpoint_detail_iamge_map_time_stamp", checkPointModel.mapImageTimeStamp)
        bundle.putString("checkpoint_detail_iamge_inprint_stamp", checkPointModel.inprintStampImage)
        bundle.putString(
                "checkpoint_detail_iamge_inprint_stamp_time_stamp",
                checkPointModel.inprintStampImageTimeStamp
        )
        bundle.putString("checkpoint_detail_name", checkPointModel.checkPointName)
        bundle.putString("checkpoint_detail_description", checkPointModel.description)
        bundle.putString("checkpoint_detail_erea", checkPointModel.erea)
        bundle.putString("checkpoint_detail_latitude", checkPointModel.latitude)
        bundle.putString("checkpoint_detail_longitude", checkPointModel.longitude)
        bundle.putString("checkpoint_detail_tel", checkPointModel.tel)
        bundle.putString("checkpoint_detail_url", checkPointModel.url)
        bundle.putString("checkpoint_detail_time", checkPointModel.time)
        bundle.putString("checkpoint_detail_holiday", checkPointModel.holiday)
        bundle.putString("checkpoint_detail_benefits", checkPointModel.benefits)
        bundle.putString("checkpoint_detail_remarks", checkPointModel.remarks)
        bundle.putString("checkpoint_detail_card_type", checkPointModel.cardType)
        bundle.putString("checkpoint_detail_distane", checkPointModel.distane)
        bundle.putString("checkpoint_detail_image_count", checkPointModel.imageCount)

        return checkPointModel
    }

    /**
     * Builds a fresh CheckPointModel and copies each saved field into it. Any field not read here,
     * such as imagePath, stays at whatever CheckPointModel() sets; imagePath is restored only by
     * getCheckPointDetailImage.
     */
    fun getCheckPointDetailItem(): CheckPointModel {

        val checkPointModel = CheckPointModel()

        val rallyId = bundle.getString("rally_id", "")
        checkPointModel.rallyId = rallyId

        val checkPointId = bundle.getString("checkpoint_id", "")
        checkPointModel.checkPointId = checkPointId

        val merchantId = bundle.getString("merchant_id", "")
        checkPointModel.merchantId = merchantId

        val joinFlag = bundle.getString("checkpoint_join_flag", "")
        checkPointModel.joinFlag = joinFlag

        val rallyEndFlag = bundle.getBoolean("checkpoint_detail_end_flag", false)
        checkPointModel.rallyEndFlag = rallyEndFlag

        val inprintStampFlag = bundle.getString("checkpoint_detail_inprint_stamp_flag", "")
        checkPointModel.inprintStampFlag = inprintStampFlag

        val digitalStampFlag = bundle.getString("checkpoint_detail_digital_stamp_flag", "")
        checkPointModel.digitalStampFlag = digitalStampFlag

        val stampMethodFlag = bundle.getString("checkpoint_detail_method_flagt", "")
        checkPointModel.stampMethodFlag = stampMethodFlag

        val imageUrlLeft = bundle.getString("checkpoint_detail_iamge_left", "")
        checkPointModel.imageUrlLeft = imageUrlLeft

        val imageUrlLeftTimeStamp = bundle.getString("checkpoint_detail_iamge_left_time_stamp", "")
        checkPointModel.imageUrlLeftTimeStamp = imageUrlLeftTimeStamp

        val imageUrlRight = bundle.getString("checkpoint_detail_iamge_right", "")
        checkPointModel.imageUrlRight = imageUrlRight

        val imageUrlRightTimeStamp = bundle.getString("checkpoint_detail_iamge_right_time_stamp", "")
        checkPointModel.imageUrlRightTimeStamp = imageUrlRightTimeStamp

        val mapImage = bundle.getString("checkpoint_detail_iamge_map", "")
        checkPointModel.mapImage = mapImage

        val mapImageTimeStamp = bundle.getString("checkpoint_detail_iamge_map_time_stamp", "")
        checkPointModel.mapImageTimeStamp = mapImageTimeStamp

        val inprintStampImage = bundle.getString("checkpoint_detail_iamge_inprint_stamp", "")
        checkPointModel.inprintStampImage = inprintStampImage

        val inprintStampImageTimeStamp = bundle.getString("checkpoint_detail_iamge_inprint_stamp_time_stamp", "")
        checkPointModel.inprintStampImageTimeStamp = inprintStampImageTimeStamp

        val checkPointName = bundle.getString("checkpoint_detail_name", "")
        checkPointModel.checkPointName = checkPointName

        val description = bundle.getString("checkpoint_detail_description", "")
        checkPointModel.description = description

        val erea = bundle.getString("checkpoint_detail_erea", "")
        checkPointModel.erea = erea

        val latitude = bundle.getString("checkpoint_detail_latitude", "")
        checkPointModel.latitude = latitude

        val longitude = bundle.getString("checkpoint_detail_longitude", "")
        checkPointModel.longitude = longitude

        val tel = bundle.getString("checkpoint_detail_tel", "")
        checkPointModel.tel = tel

        val url = bundle.getString("checkpoint_detail_url", "")
        checkPointModel.url = url

        val time = bundle.getString("checkpoint_detail_time", "")
        checkPointModel.time = time

        val holiday = bundle.getString("checkpoint_detail_holiday", "")
        checkPointModel.holiday = holiday

        val benefits = bundle.getString("checkpoint_detail_benefits", "")
        checkPointModel.benefits = benefits

        val remarks = bundle.getString("checkpoint_detail_remarks", "")
        checkPointModel.remarks = remarks

        val cardType = bundle.getString("checkpoint_detail_card_type", "")
        checkPointModel.cardType = cardType

        val distane = bundle.getString("checkpoint_detail_distane", "")
        checkPointModel.distane = distane

        // Unlike the other strings, the image count falls back to "0" rather than "", so a value
        // parsed as a number reads as 0 when nothing was saved.
        val imageCount = bundle.getString("checkpoint_detail_image_count", "0")
        checkPointModel.imageCount = imageCount

        return checkPointModel
    }

    /**
     * CheckPointのImagePathを保存
     * Argument  :  CheckPointModel
     * Bundle  :  checkpoint_detail_iamge_photo
     *            checkpoint_detail_iamge_left
     *            checkpoint_detail_iamge_left_time_stamp
     *            checkpoint_detail_iamge_right
     *            checkpoint_detail_iamge_right_time_stamp
     */

    fun saveCheckPointDetailImage(checkPointModel: CheckPointModel): CheckPointModel {

        // The last four keys written here are the ones saveCheckPointDetailItem also writes.
        // Saving here after a detail save therefore replaces those image URLs and time stamps for
        // getCheckPointDetailItem as well.
        bundle.putString("checkpoint_detail_iamge_photo", checkPointModel.imagePath)
        bundle.putString("checkpoint_detail_iamge_photo", checkPointModel.imagePath)
        bundle.putString("checkpoint_detail_iamge_left", checkPointModel.imageUrlLeft)
        bundle.putString("checkpoint_detail_iamge_left_time_stamp", checkPointModel.imageUrlLeftTimeStamp)
        bundle.putString("checkpoint_detail_iamge_right", checkPointModel.imageUrlRight)
        bundle.putString("checkpoint_detail_iamge_right_time_stamp", checkPointModel.imageUrlRightTimeStamp)

        return checkPointModel

    }

    /**
     * Returns a new CheckPointModel with only five fields set from the Bundle: imagePath, the left
     * and right URLs, and their time stamps. All other fields keep their CheckPointModel defaults,
     * so this result does not stand in for getCheckPointDetailItem.
     */
    fun getCheckPointDetailImage(): CheckPointModel {
        val checkPointModel = CheckPointModel()

        val imagePath = bundle.getString("checkpoint_detail_iamge_photo", "")
        checkPointModel.imagePath = imagePath

        val imageUrlLeft = bundle.getString("checkpoint_detail_iamge_left", "")
        checkPointModel.imageUrlLeft = imageUrlLeft

        val imageUrlLeftTimeStamp = bundle.getString("checkpoint_detail_iamge_left_time_stamp", "")
        checkPointModel.imageUrlLeftTimeStamp = imageUrlLeftTimeStamp

        val imageUrlRight = bundle.getString("checkpoint_detail_iamge_right", "")
        checkPointModel.imageUrlRight = imageUrlRight

        val imageUrlRightTimeStamp = bundle.getString("checkpoint_detail_iamge_right_time_stamp", "")
        checkPointModel.imageUrlRightTimeStamp = imageUrlRightTimeStamp

        return checkPointModel
    }

    /**
     * SnapHelperのPositionを保存
     * Argument  :  Int
     * Bundle  :  checkpoint_detail_iamge_POSI
     */

    fun saveCheckPointDetailImagePosi(posi: Int) {

        bundle.putInt("checkpoint_detail_iamge_POSI", posi)

    }

    /**
     * Returns 0 when no position was saved, the same value as a position explicitly saved at 0.
     */
    fun getCheckPointDetailImagePosi(): Int {

        return bundle.getInt("checkpoint_detail_iamge_POSI", 0)

    }

    /**
     * AccountRelationalFragmentのレイアウトタイを保存・取得
     * Argument  :  Int
     * Bundle  :  account_related_layout_type
     */

    fun saveAccountRelatedLayoutType(layoutType: Int) {

        bundle.putInt(
                "account_related_layout_type",
                layoutType
        )
    }

    /**
     * Returns 0 when no layout type was saved, so 0 is also the value seen when the Bundle starts
     * empty.
     */
    fun getAccountRelatedLayoutType(): Int {

        return bundle.getInt("account_related_layout_type", 0)

    }

    /**
     * 前回位置情報取得結果を保存
     * Argument  :  無し
     * Bundle  :  last_latitude         緯度
     *            last_longitude        経度
     */

    fun saveUerLastLocation() {

        // Copies GPS.lastLatitude and GPS.lastLongitude as they are at call time. They are stored
        // as Strings, not Doubles, unlike the map camera position below.
        bundle.putString("last_latitude", GPS.lastLatitude)
        bundle.putString("last_longitude", GPS.lastLongitude)

    }

    /**
     * Returns the pair as (latitude, longitude). Each side falls back to "" on its own, so one
     * side can be empty while the other is filled if a null was stored for just one of them.
     */
    fun getUserLastLocation(): Pair<String, String> {

        val latitude = bundle.getString("last_latitude", "")
        val longitude = bundle.getString("last_longitude", "")

        return Pair(latitude, longitude)

    }

    /**
     * 前回開いたCheckPointのMapMarkerの位置を保存
     * Argument  :  String
     * Bundle  :  map_marker_last_position
     */

    fun saveMapMarkerLastPosition(checkName: String) {

        // Stores a name string, not coordinates. getMapMarkerLastPosition returns "" when none was
        // saved.
        bundle.putString("map_marker_last_position", checkName)

    }

    fun getMapMarkerLastPosition(): String {

        return bundle.getString("map_marker_last_position", "")

    }

    /**
     * Mapのカメラ位置を保存
     * Argument  :  latitude , longitude
     * Bundle  :  map_camera_last_latitude
     *            map_camera_last_longitude
     */

    fun saveMapCameraLastPosition(latitude: Double, longitude: Double) {

        // Stored as Doubles, so the camera coordinates round-trip without any text conversion.
        bundle.putDouble("map_camera_last_latitude", latitude)
        bundle.putDouble("map_camera_last_longitude", longitude)

    }

    /**
     * Absent keys give LatLng(0.0, 0.0), which cannot be told apart from a camera that really was
     * saved at 0,0.
     */
    fun getMapCameraLastPosition(): LatLng {

        return LatLng(
                bundle.getDouble("map_camera_last_latitude", 0.0),
                bundle.getDouble("map_camera_last_longitude", 0.0)
        )

    }

    /**
     * MapListのVisibility状態を保存
     * Argument  :  Int
     * Bundle  :  map_list_visibility
     */

    fun saveMapListVisibility(visibility: Int) {

        // Takes a View visibility constant such as View.VISIBLE or View.GONE and stores it as a
        // plain Int with no check.
        bundle.putInt("map_list_visibility", visibility)

    }

    /**
     * Defaults to View.GONE, so the map list reads as hidden when no visibility was saved.
     */
    fun getMapListVisibility(): Int {

        return bundle.getInt("map_list_visibility", View.GONE)

    }

    /**
     * 未読データのCountを保存
     * Argument  :  無し
     * Bundle  :  push_notification_unread_count
     */

    fun savePushNotificationUnReardCount() {

        // Snapshots PushNotification.unreadNotificationCount at call time;
        // getPushNotificationUnReardCount returns 0 when the key is absent.
        bundle.putInt("push_notification_unread_count", PushNotification.unreadNotificationCount)

    }

    fun getPushNotificationUnReardCount(): Int {

        return bundle.getInt("push_notification_unread_count", 0)

    }

    /**
     * 現在のカードタ
     * Argument  :  無し
     * Bundle  :  push_notification_unread_count
     */

    fun saveCardType() {

        bundle.putInt("push_notification_unread_count", PushNotification.unreadNotificationCount)

    }

    fun getCardType(): Int {

        return bundle.getInt("push_notification_unread_count", 0)

    }

    /**
     * SnappPointDetailのラインを保存
     * Argument  :
     * Bundle  :  stamp_card_line_size
     */

    fun saveStampCardLineSize() {

        // Reads lineSize from the shared RallyDetailFragment.rallyDetailHandle at the moment of
        // the call.
        bundle.putInt("stamp_card_line_size", RallyDetailFragment.rallyDetailHandle.lineSize)

    }

    /**
     * Defaults to 2 lines, not 0, when nothing was saved.
     */
    fun getStampCardLineSize(): Int {

        return bundle.getInt("stamp_card_line_size", 2)

    }

    /**
     * 一番上にマスターラリーのフラグを保存
     * Argument  : Boolean
     * Bundle  :  master_rally_flag_top
     */

    fun saveTopMasterRallyFlag(flag: Boolean) {

        // master_rally_flag_top is a key apart from master_rally_flag, which
        // saveCheckPointListHandle writes. The getter returns false when it is absent.
        bundle.putBoolean("master_rally_flag_top", flag)

    }

    fun getTopMasterRallyFlag(): Boolean {

        return bundle.getBoolean("master_rally_flag_top", false)

    }

    /**
     * Swipeデータを保存、取得
     * Handle  :  SwipeModel
     * Bundle  :  swipe_used_flag
     *            swipe_ban_flag
     *            swipe_glay_flag
     *            swipe_limit_count
     *            swipe_id
     *            swipe_name
     *            swipe_outline
     *            swipe_period
     *            swipe_button_text
     *            swipe_button_type
     *            swipe_image
     *            swipe_image_time
     *            swipe_image_main
     *            swipe_image_main_time
     *
     */

    fun getSwipeModel(): SwipeModel {

        // Creates a new SwipeModel and fills all fourteen fields, with the three flags defaulting
        // to false and the eleven strings to "". For example, a fresh Bundle gives a model with
        // empty id, name and image URLs and every flag false.
        val model = SwipeModel()

        model.usedFlag = bundle.getBoolean("swipe_used_flag", false)
        model.banFlag = bundle.getBoolean("swipe_ban_flag", false)
        model.glayFlag = bundle.getBoolean("swipe_glay_flag", false)
        model.limitCount = bundle.getString("swipe_limit_count", "")
        model.id = bundle.getString("swipe_id", "")
        model.name = bundle.getString("swipe_name", "")
        model.outline = bundle.getString("swipe_outline", "")
        model.period = bundle.getString("swipe_period", "")
        model.buttonType = bundle.getString("swipe_button_type", "")
        model.buttonText = bundle.getString("swipe_button_text", "")
        model.listImageUrl = bundle.getString("swipe_image", "")
        model.listImageTime = bundle.getString("swipe_image_time", "")
        model.mainImageUrl = bundle.getString("swipe_image_main", "")
        model.mainImageTime = bundle.getString("swipe_image_main_time", "")

        return model
    }

    /**
     * Writes the same fourteen keys that getSwipeModel reads, so the two methods must change
     * together. The list image and the main image each keep their URL and time under separate
     * keys, and the model is returned unchanged.
     */
    fun saveSwipeModel(model: SwipeModel): SwipeModel {

        bundle.putBoolean("swipe_used_flag", model.usedFlag)
        bundle.putBoolean("swipe_ban_flag", model.banFlag)
        bundle.putBoolean("swipe_glay_flag", model.glayFlag)
        bundle.putString("swipe_limit_count", model.limitCount)
        bundle.putString("swipe_id", model.id)
        bundle.putString("swipe_name", model.name)
        bundle.putString("swipe_outline", model.outline)
        bundle.putString("swipe_period", model.period)
        bundle.putString("swipe_button_type", model.buttonType)
        bundle.putString("swipe_button_text", model.buttonText)
        bundle.putString("swipe_image", model.listImageUrl)
        bundle.putString("swipe_image_time", model.listImageTime)
        bundle.putString("swipe_image_main", model.mainImageUrl)
        bundle.putString("swipe_image_main_time", model.mainImageTime)

        return model
    }

    /**
     * Swipeのポジションを保存
     * Argument  :  Int
     * Bundle  :  swipe_POSI
     */

    fun saveSwipePosi(posi: Int) {

        bundle.putInt("swipe_POSI", posi)

    }

    /**
     * Returns 0 when no swipe position was saved.
     */
    fun getSwipePosi(): Int {

        return bundle.getInt("swipe_POSI", 0)

    }

    /**
     * 未ログイン時ラインログインがキャンセルされた際のフラグを保存
     * Argument  :  Bool
     * Bundle  :  not_login_line_screen
     */

    fun saveNotLoginLineFragment(flag: Boolean) {

        bundle.putBoolean("not_login_line_screen", flag)

    }

    /**
     * Returns false when the key was never written.
     */
    fun getNotLoginLineFragment(): Boolean {

        return bundle.getBoolean("not_login_line_screen", false)

    }

    /**
     * 未ログイン時本体登録時のフラグを保存
     * Argument  :  Boolean
     * Bundle  :  not_login_line_screen
     */

    fun saveNotLoginCertFragment(flag: Boolean) {

        bundle.putBoolean("not_login_line_screen", flag)

    }

    fun getNotLoginnCertFragment(): Boolean {

        return bundle.getBoolean("not_login_line_screen", false)

    }

    /**
     * キー情報を保存
     * Argument  :  KeyGenerator
     * Bundle  :  key_public
     *            key_private
     *            key_uuid
     */

    fun saveKey(key: KeyGenerator):Bundle{

        // Copies the three string fields of the KeyGenerator into the Bundle and returns the
        // Bundle. getKey reads back these same three keys.
        bundle.putString("key_public",key.publicKey)
        bundle.putString("key_private",key.privateKey)
        bundle.putString("key_uuid",key.uuid)

        return bundle
    }

    /**
     * Constructs a new KeyGenerator with the given context, a listener whose onSuccess hands back
     * the instance it receives, and false as the last argument. It then overwrites publicKey,
     * privateKey and uuid with the saved strings, each falling back to "" when absent. What the
     * constructor does with these arguments is up to KeyGenerator.
     */
    fun getKey(context: Context?):KeyGenerator{

        val keyGenerator= KeyGenerator(context,object:KeyGenerator.InitListener{
            override fun onSuccess(keyGenerator: KeyGenerator): KeyGenerator {
                return keyGenerator
            }
        },false)

        keyGenerator.publicKey = bundle.getString("key_public","")
        keyGenerator.privateKey = bundle.getString("key_private","")
        keyGenerator.uuid = bundle.getString("key_uuid","")

        return keyGenerator
    }

    /**
     * ライン画面の種類を保存
     * Argument  :  Int
     * Bundle  :  type_line
     */

    fun saveTypeLine(type:Int) :Bundle{
        // Returns the Bundle so the call can be chained or passed on directly.
        bundle.putInt("type_line",type)

        return bundle
    }

    /**
     * Returns 0 when no line screen type was saved.
     */
    fun getTypeLine() :Int{
        return bundle.getInt("type_line",0)
    }

}
