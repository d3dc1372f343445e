package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.RankingModel

/**
 * One row of the rank rules (tier image, tier name, the stamps it needs): item_ranking's
 * `regulation`.
 */
class RankingRegulationItem : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.custom_ranking_regulation_item, this)
    }

    /**
     * Fills the row from the model and returns the same model unchanged: statu is the tier,
     * travel its shown name and point the stamps it needs.
     */
    fun setup(data: RankingModel): RankingModel {
        this.setBackgroundResource(data.backCorlor)
        findViewById<ImageView>(R.id.ranking_regulation_icon).setImageResource(rankImage(data.statu))
        findViewById<TextView>(R.id.ranking_regulation_rank).text = data.travel
        findViewById<TextView>(R.id.ranking_regulation_number).text = data.point
        return data
    }

}
