package jp.co.norratro.furari.recyclerview.model

/**
 * 通知画面のデータ、リスト
 *
 */
class NotificationModel(
    // リクエストidx
    var notificationId: String = "",
    // リクエストread_flag
    var readFlag: String = "",
    // リクエストlist_image
    var listImage: String = "",
    // リクエストlist_image_timestamp
    var listImageTimeStamp: String = "",
    // リクエストtitle
    var title: String = "",
    // リクエストfrom
    var from: String = "",
    // リクエストdate
    var date: String = "",
    // リクエストbody01
    var body01: String = "",
    // リクエストimage01
    var image01: String = "",
    // リクエストbody02
    var body02: String = "",
    // リクエストimage02
    var image02: String = "",
    // リクエストrally_id
    var rallyId: String = "",
    // リクエストtel
    var tel: String = "",
    // リクエストurl
    var url: String = "",
    // 連絡先の展開ボタン展開のリスト
    var additionalList: MutableList<NotificationModel> = ArrayList()
)
