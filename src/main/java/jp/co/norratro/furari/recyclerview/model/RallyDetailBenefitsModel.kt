/*
 * Holds one benefit's list image, popup image, name, required points and description, each a
 * mutable String defaulting to empty.
 */
package jp.co.norratro.furari.recyclerview.model

/**
 * benefitsNeedPoint holds the point count as text, so a numeric comparison needs parsing first.
 */
class RallyDetailBenefitsModel(
        //  特典リスト画像
        var benefitsListImage: String = "",
        //  特典リスト画像タイムスタンプ
        var benefitsListImageTimeStamp: String = "",
        //  特典画像URL（ポップアップ用）
        var benefitsImage: String = "",
        //  特典画像URL（ポップアップ用）タイムスタンプ
        var benefitsImageTimeStamp: String = "",
        //  特典名
        var benefitsName: String = "",
        //  特典利用に必要なポイント数
        var benefitsNeedPoint: String = "",
        //  特典説明文
        var benefitsDescription: String = ""
)
