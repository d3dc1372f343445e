package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.RankingModel

/**
 * One row of the MyPage ranking history (date, tier image, rank, score).
 */
class RankingHistoryItem : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.custom_ranking_history_item, this)
    }

    /**
     * Fills the row from the model and returns the same model unchanged.
     */
    fun setup(data: RankingModel): RankingModel {
        this.setBackgroundResource(data.backCorlor)
        findViewById<TextView>(R.id.ranking_history_day).text = data.day
        findViewById<ImageView>(R.id.ranking_history_icon).setImageResource(rankImage(data.statu))
        findViewById<TextView>(R.id.ranking_history_rank).text = data.number
        findViewById<TextView>(R.id.ranking_history_score).text = data.score
        return data
    }

}
