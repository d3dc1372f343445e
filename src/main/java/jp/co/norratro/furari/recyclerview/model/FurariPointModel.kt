package jp.co.norratro.furari.recyclerview.model

/**
 * FURARIステッカー画面のお宝ランキングデータ、リスト
 *
 */
class FurariPointModel(
    var pointNow: String = "",
    var lost: String = "",
    var day: String = "",
    var webExplanation: String = "",
    var webTerms: String = "",
    var lineFlag: Boolean = false,
    var lineMessage: String = "",
    var listBenefitOpen: MutableList<FurariPointListModel> = ArrayList(),
    var listEnquete: MutableList<FurariPointListModel> = ArrayList(),
    var listBenefitGet: MutableList<FurariPointListModel> = ArrayList(),
    var listHistory: MutableList<FurariPointListModel> = ArrayList()

)
