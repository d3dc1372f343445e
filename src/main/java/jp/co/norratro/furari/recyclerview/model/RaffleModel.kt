/*
 * Holds one raffle entry; image defaults to a pair of empty Strings, not null.
 */
package jp.co.norratro.furari.recyclerview.model

class RaffleModel(
        //  ラリーID
        var id: String = "",
        // ラリー名
        var name: String = "",
        // 概要
        var outLine: String = "",
        // 抽選イメージ（title,url）
        var image: Pair<String,String> = Pair("", "")
)
