package jp.co.norratro.furari.system

import java.io.Serializable

// ジオフェンス情報のデータクラス
class GeofenceModel(
    var id: String = "",
    var title: String = "", // 位置情報タイトル
    var information: String = "", // 案内情報
    var latitude: Double = 0.0, // 緯度
    var longitude: Double = 0.0, // 経度
    var range: Float = 0.0F, // 半径
    var activeFlag: Boolean = false // アクティブフラグ
) : Serializable
