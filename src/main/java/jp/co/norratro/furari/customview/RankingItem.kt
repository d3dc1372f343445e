package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.RankingModel

/**
 * One row of the ranking (rank, user tier, nickname, score): item_ranking's `ranking` and the
 * MyPage ranking list.
 */
class RankingItem : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.custom_ranking_item, this)
    }

    /**
     * Fills the row from the model and returns the same model unchanged.
     */
    fun setup(data: RankingModel): RankingModel {
        // backCorlor is a colour resource id (alternating color20/color21).
        this.setBackgroundResource(data.backCorlor)
        findViewById<TextView>(R.id.ranking_number).text = data.number
        findViewById<ImageView>(R.id.ranking_rank).setImageResource(rankImage(data.statu))
        findViewById<TextView>(R.id.ranking_name).text = data.name
        findViewById<TextView>(R.id.ranking_data).text = data.score
        findViewById<TextView>(R.id.ranking_point).text = data.point
        return data
    }

}

/**
 * The user-tier image for a tier name, as on the MyPage rank (any other name is the regular tier).
 */
internal fun rankImage(statu: String): Int = when (statu) {
    "ダイヤモンド" -> R.drawable.image_rank_user_diamond
    "ゴールド" -> R.drawable.image_rank_user_gold
    "シルバー" -> R.drawable.image_rank_user_silver
    "ブロンズ" -> R.drawable.image_rank_user_bronze
    else -> R.drawable.image_rank_user_regular
}
