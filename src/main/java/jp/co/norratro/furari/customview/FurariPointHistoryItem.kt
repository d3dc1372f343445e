/*
 * A row view that inflates its own layout into itself and then shows one RankingModel as a
 * background plus three text fields.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.RankingModel

class FurariPointHistoryItem : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context,R.layout.custom_furari_point_history_item,this)
    }

    /**
     * Sets the background from backCorlor and puts number, point and name into the day, point and
     * body text views; it returns the same model object it received.
     */
    fun setup(data:RankingModel):RankingModel {


        this.setBackgroundResource(data.backCorlor)
        findViewById<TextView>(R.id.furari_point_history_day).text = data.number
        findViewById<TextView>(R.id.furari_point_history_point).text = data.point
        findViewById<TextView>(R.id.furari_point_history_body).text = data.name
        return data
    }

}
