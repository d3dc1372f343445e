package jp.co.norratro.furari.recyclerview.model

/**
 * Row data for one swipe list activity. Flags are Booleans defaulting to false, but the remaining
 * count stays a String that defaults to empty, so callers must parse it.
 */
class SwipeModel(
    //アクティビティ確認フラグ
    var usedFlag: Boolean = false,
    //アクセス禁止フラグ
    var banFlag: Boolean = false,
    //グレイアウトフラグ
    var glayFlag: Boolean = false,
    //実行残り回数
    var limitCount: String = "",
    //アクティビティID
    var id: String = "",
    //アクティビティ名
    var name: String = "",
    //概要
    var outline: String = "",
    //期間・時間
    var period: String = "",
    //ボタンタイプ
    var buttonType: String = "",
    //ボタンテキスト
    var buttonText: String = "",
    //画像
    var listImageUrl: String = "",
    //画像のタイムスタンプ
    var listImageTime: String = "",
    //グレイアウトタイプ・メイン画像
    var mainImageUrl: String = "",
    //グレイアウトタイプ・メイン画像タイムスタンプ
    var mainImageTime: String = ""
)
