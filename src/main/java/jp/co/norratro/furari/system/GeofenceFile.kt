package jp.co.norratro.furari.system

import java.io.Serializable

// ジオフェンス情報のファイルクラス
class GeofenceFile(
    var locationList: MutableList<GeofenceModel> = mutableListOf()
) : Serializable {
    // シリアライザーID
    private val serialVersionUID = 1L
}
