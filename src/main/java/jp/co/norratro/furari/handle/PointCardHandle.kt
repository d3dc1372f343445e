package jp.co.norratro.furari.handle

import jp.co.norratro.furari.recyclerview.model.PointCardModel

/**
 * ポイントカード画面用Handle
 */
class PointCardHandle (

    /** ラリーID */
    var rallyId: String = "",

    /** カード種別 */
    var cardType: String = "",

    /** ラリーポイント */
    val lp: String = "",

    /** ラリー最大リーチポイント */
    var maxFrameCount: String = "",

    /** ラリー印字済ポイント数 */
    var inprintCount: String = "",

    /** ポイント種別 */
    var countType: String = "",

    /* ラリーグループID */
    var groupFlag: String = "",

    /** ポイントカード項目 */
    val pointCardList: List<PointCardModel> = ArrayList()

)
