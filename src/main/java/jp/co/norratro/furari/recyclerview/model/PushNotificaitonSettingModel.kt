/*
 * Holds one rally's push notification setting, with the flag kept as a String, not a Boolean.
 */
package jp.co.norratro.furari.recyclerview.model

class PushNotificaitonSettingModel(
        // ラリーID
        var rallyId: String = "",
        // ラリー名
        var rallyName: String = "",
        // プッシュ通知フラグ
        var pushNotificationFlag: String = ""
)
