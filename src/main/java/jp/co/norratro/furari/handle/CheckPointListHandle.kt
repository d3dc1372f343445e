package jp.co.norratro.furari.handle

import jp.co.norratro.furari.customview.GroupBar
import jp.co.norratro.furari.recyclerview.model.CheckPointModel

/**
 * チェックポイント画面用Handle
 */
class CheckPointListHandle (

    /** イベントID */
    var rallyId: String = "",

    /** グループID */
    var groupId: String = "",

    /** グループIDフラグ */
    var groupFlag: String = "",

    /** グループタグポジション位置 */
    var groupTagPosition: Int = 0,

    /** カード種別 */
    var cardType: String = "",

    /** ラリー最大リーチポイント */
    var maxPoint: String = "",

    /** ラリーポイント */
    var points: String = "",

    /** ポイント種別 */
    var pointType: String = "",

    /** システムポイント使用フラグ */
    var systemPointFlag: Boolean = false,

    /** スクロールメニュー項目 */
    var groupList: List<GroupBar.GroupModel>? = null,

    /** チェックポイント項目 */
    var checkpointList: List<CheckPointModel> = ArrayList(),

    /**前へ飛んだときのリスト*/
    var mapList: List<CheckPointModel> = ArrayList(),

    var distanceList :List<CheckPointModel> = ArrayList(),

    var joinFlag:Boolean? = false,

    var masterRallyFlag: Boolean = false

)
