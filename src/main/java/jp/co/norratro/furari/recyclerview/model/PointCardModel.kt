/*
 * Holds one point-card entry's display data, optionally carrying a RallyDetailBenefitsModel and a
 * three-String rally tuple, both null unless supplied.
 */
package jp.co.norratro.furari.recyclerview.model

/**
 * Only rallyData and inprintDay are val, fixed at construction.
 */
class PointCardModel(
        //  表示ステータスフラグ
        var grayFlag: String = "",
        //  ポイント名
        var checkPointName: String = "",
        //  スタンプ画像
        var stampImageUrl: String = "",
        //  スタンプ画像タイムスタンプ
        var stampImageTime: String = "",
        //  音声楽曲URL
        var musicUrl: String = "",
        // 特典情報モデル
        var rallyBenefitsModel: RallyDetailBenefitsModel? = null,
        //     ラリー情報
        val rallyData: Triple<String, String, String>? = null,
        //     刻印日時
        val inprintDay: String = ""
)
