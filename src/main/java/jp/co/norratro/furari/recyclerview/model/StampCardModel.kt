package jp.co.norratro.furari.recyclerview.model

/**
 * Row data for one stamp card checkpoint. Every field, including flags, coordinates and
 * timestamps, is held as a String defaulting to empty, so a missing value reads as "" rather than
 * null and callers must parse latitude, longitude and flag values themselves. Each image URL has a
 * matching timestamp field kept beside it, and the two should be updated together.
 */
class StampCardModel(
    //リソース番号
    var resourceNumber: String = "",
    //ラリーID
    var rallyId: String = "",
    //チェックポイントID
    var checkPointId: String = "",
    //加盟店ID
    var merchantId: String = "",
    //イベント参加済みフラグ
    var joinFlag: String = "",
    //必須制覇フラグ
    var requiredFlag: String = "",
    //スタンプ制覇フラグ
    var stampFlag: String = "",
    //無視フラグ
    var ignoreFlag: String = "",
    //電子スタンプフラグ
    var digitalStampFlag: String = "",
    //チェック方法フラグ
    var stampMethodFlag: String = "",
    //メイン画像URL
    var mainImage: String = "",
    //メイン画像タイムスタンプ
    var mainImageTimeStamp: String = "",
    //メイン画像2URL
    var main2Image: String = "",
    //メイン画像2タイムスタンプ
    var main2ImageTimeStamp: String = "",
    //マップ画像URL
    var mapImage: String = "",
    //マップ画像タイムスタンプ
    var mapImageTimeStamp: String = "",
    //スタンプカード画像URL
    var stampCardImage: String = "",
    //スタンプカード画像タイムスタンプ
    var stampCardImageTimeStamp: String = "",
    //スタンプ画像URL
    var stampImage: String = "",
    //スタンプ画像タイムスタンプ
    var stampImageTimeStamp: String = "",
    //加盟店名
    var groupName: String = "",
    //チェックポイント名
    var checkPointName: String = "",
    //加盟店説明
    var description: String = "",
    //住所
    var address: String = "",
    //緯度
    var latitude: String = "",
    //経度
    var longitude: String = "",
    //電話番号
    var tel: String = "",
    //URL
    var url: String = "",
    //時間
    var time: String = "",
    //休日
    var holiday: String = "",
    //スタンプ条件
    var stampCondition: String = "",
    //ゲット賞品
    var award: String = "",
    //備考
    var remarks: String = ""
)
