package jp.co.norratro.furari.recyclerview.model

/**
 * マイページ画面のデータ、リスト
 *
 */
class MyPageModel(
    // リクエストapp_icon
    var appIcon: String = "",
    // リクエストapp_icon_enable
    var appIconEnable: String = "",
    // リクエストmail
    var mail: String = "",
    // リクエストname
    var name: String = "",
    // リクエストrank
    var rank: String = "",
    // リクエストstatus
    var statu: String = "",
    // ログインユーザーの保有ポイントと距離
    var pointAndKm: String = "",
    // リクエストupdate_time
    var time: String = "",
    // リクエストurl_line
    var urlLine: String = "",
    // リクエストurl_app
    var urlApp: String = "",
    // リクエストurl_rank
    var urlRank: String = "",
    // リクエストurl_question
    var urlQuestion: String = "",
    // リクエストurl_contact
    var urlContact: String = "",
    // リクエストurl_terms
    var urlTerms: String = "",
    // リクエストurl_policy
    var urlPolicy: String = "",
    // 未登録の場合はfalse
    var flagMenu: Boolean = false,
    // mailがLINEだったときはtrue
    var flagLine: Boolean = false,
    // ランキングリスト
    var listRanking: MutableList<RankingModel> = ArrayList(),
    // お宝履歴リスト
    var listHistory: MutableList<RankingModel> = ArrayList()
)
