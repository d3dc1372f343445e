/*
 * Shows five star views from an inflated layout as a rating row. setup gathers them in order and
 * gives each a listener. Clicking star k lights stars 0 through k, dims the rest and reports k +
 * 1. setup ends by clicking the third star, so the callback already receives 3 before the user
 * touches anything.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import jp.co.norratro.furari.R

/**
 * 星評価ビュー
 */
class Review @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs){

    /**
     * 星表示
     */
    private fun setStarImage(view: View, active: Boolean) {
        val  id = if (active) R.drawable.ic_star_true else R.drawable.ic_star_false
        view.background = ContextCompat.getDrawable(view.context, id)
    }

    init {
        inflate(context, R.layout.custom_review, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setup(onClick: (Int) -> Unit) {
        // The list order defines the rating, so review_01 must be first and review_05 last.
        val viewList = mutableListOf<View>(
            findViewById(R.id.review_01),
            findViewById(R.id.review_02),
            findViewById(R.id.review_03),
            findViewById(R.id.review_04),
            findViewById(R.id.review_05)
        )
        setupListener(viewList, onClick)
    }

    private fun setupListener(viewList: MutableList<View>, onClick: (Int) -> Unit) {

        viewList.indices.forEach { index ->
            viewList[index].setOnClickListener {
                // For example, clicking index 3 lights indices 0 to 3, dims index 4 and passes 4
                // to onClick.
                viewList.indices.forEach { i -> setStarImage(viewList[i], index >= i) }
                onClick(index + 1)
            }
        }
        // Performs the click synchronously, so onClick(3) runs inside setup itself.
        viewList[2].performClick()
    }
}
