/*
 * Groups the String values used for a P-GATE link, each defaulting to empty.
 */
package jp.co.norratro.furari.recyclerview.model

/**
 * Only hav is var, so it alone can change after construction.
 */
class PointGateModel(
//         連携先の移動直前URL
        val url: String = "",
//         P-GATE側で使う位置情報変換したGN判断用のセッションIDが格納されている
        val sfn: String = "",
//         P-GATE側で特定の処理をさせるトークン
        val ric: String = "",
//         セッションIDが格納されている
        val ked: String = "",
//         紐付け用IDが格納されている
        val epr: String = "",
//         P-GATE側のタグ送出間隔（ミリ秒）が格納されている
        val itv: String = "",
        var hav: String = "",
//         SPMです。MDNが格納されている
        val spm: String = ""
)
