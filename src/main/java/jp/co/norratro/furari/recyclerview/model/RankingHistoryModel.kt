/*
 * Holds one ranking-history row: an Int colour and four text fields, which default to zero and
 * empty strings.
 */
package jp.co.norratro.furari.recyclerview.model

class RankingHistoryModel(
    //背景色
    var backCorlor: Int = 0,
    //日付
    var day: String = "",
    //ランク
    var rank: String = "",
    //人数(★が無ければ空文字)
    var number: String = "",
    //獲得点（マイナスの場合は頭に-をつけてください）
    var travel: String = ""
)
