/*
 * Holds one participation history entry as mutable Strings that default to empty, so it can be
 * built with no arguments.
 */
package jp.co.norratro.furari.recyclerview.model

class ParticipationHistoryModel(
        // ラリーID
        var rallyId: String = "",
        // ラリー名
        var rallyName: String = "",
        // 画像URL
        var listImageUrl: String = "",
        // 画像URLタイムスタンプ
        var listImageTimeStamp: String = "",
        // ラリー参加日時
        var participationDate: String = ""
)
