package jp.co.norratro.furari.recyclerview.model

/**
 * 履歴画面のデータ、リスト
 *
 */
class HistoryCardModel(
    // リクエストreward_card_count
    val loopCount: String,
    // リクエストreward_type
    val title: String,
    // リクエストreward_img
    val image: Triple<String, String, String>
)
