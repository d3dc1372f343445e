/*
 * Holds one ranking row as mutable properties: an Int colour and seven strings, which default to
 * zero and empty.
 */
package jp.co.norratro.furari.recyclerview.model

/**
 * Point is stored as finished text, so any minus sign must already be in the string.
 */
class RankingModel(
    //背景色
    var backCorlor: Int = 0,
    //順位
    var number: String = "",
    //立ち位置(★マーク等、無ければ空文字)
    var statu: String = "",
    //名前（ニックネーム）
    var name: String = "",
    //スコア
    var score: String = "",
    //獲得点（マイナスの場合はまわりの単位も考慮してデータ渡すときにマイナスをつけてください）
    var point: String = "",
    //日付
    var day: String = "",
    //該当ラリーでのキャラクターの成長度合い(例：犬Lv.1→Lv.2で"Lv.1→Lv.2")
    var travel: String = ""
)
