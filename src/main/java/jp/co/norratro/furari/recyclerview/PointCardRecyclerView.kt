/*
 * Lays out point cards in a grid where the count row spans a full line and each card takes one
 * column. init installs a two-column grid so the view can lay out before setup. setup then swaps
 * in a grid of lineSize columns and builds an adapter from the given flags, counts and card list.
 * The span lookup asks the current adapter for each position's view type, and the adapter's five
 * button and image callbacks are relayed to the listener stored by setup.
 */
package jp.co.norratro.furari.recyclerview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.recyclerview.adapter.PointCardRecyclerViewAdapter
import jp.co.norratro.furari.recyclerview.model.PointCardModel
import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel

private const val SPAN_SIZE_LAYOUT_STAMP_CARD = 1
/**
 * Equals SPAN_COUNT, so the count row fills the whole line of the initial grid.
 */
private const val SPAN_SIZE_LAYOUT_STAMP_COUNT = 2
private const val SPAN_COUNT = 2

class PointCardRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private var listener: Listener? = null

    init {
        val layoutManagerTmp = GridLayoutManager(context, SPAN_COUNT)
        layoutManagerTmp.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // view type 0 is the count row spanning the whole line
                return when (adapter?.getItemViewType(position) == PointCardRecyclerViewAdapter.LAYOUT_POINT_COUNT) {
                    true -> SPAN_SIZE_LAYOUT_STAMP_COUNT
                    else -> SPAN_SIZE_LAYOUT_STAMP_CARD
                }
            }
        }
        layoutManager = layoutManagerTmp
    }

    fun setup(
        mastarRallyFlag: Boolean,
        lp: String,
        maxFrameCount: String,
        inprintCount: String,
        countType: String,
        pointCardList: List<PointCardModel>,
        lineSize: Int,
        listener: Listener
    ) = (context as? Activity)?.run {
        runOnUiThread {
            this@PointCardRecyclerView.listener = listener

            // Replaces the two-column grid from init. lineSize must be at least 1, since
            // GridLayoutManager rejects smaller span counts.
            setupLayoutManager(lineSize)
            setupAdapter(mastarRallyFlag, lp, maxFrameCount, inprintCount, countType, pointCardList, lineSize)
        }
    }

    private fun setupLayoutManager(lineSize: Int) {
        val layoutManagerTmp = GridLayoutManager(context, lineSize)
        layoutManagerTmp.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter?.getItemViewType(position) == PointCardRecyclerViewAdapter.LAYOUT_POINT_COUNT) {
                    // For lineSize 4 the count row takes all 4 columns, and the cards fill 4 per
                    // row beneath it.
                    true -> lineSize
                    else -> SPAN_SIZE_LAYOUT_STAMP_CARD
                }
            }
        }
        layoutManager = layoutManagerTmp
    }

    private fun setupAdapter(
        mastarRallyFlag: Boolean,
        lp: String,
        maxFrameCount: String,
        inprintCount: String,
        countType: String,
        pointCardList: List<PointCardModel>,
        lineSize: Int
    ) {
        adapter = PointCardRecyclerViewAdapter(
            mastarRallyFlag, lp, maxFrameCount, inprintCount, countType, pointCardList, lineSize,
            object : PointCardRecyclerViewAdapter.Listener {
                override fun onClickLpButton() {
                    listener?.onClickLpButton()
                }

                override fun onClickMapButton() {
                    listener?.onClickMapButton()
                }

                override fun onClickGetStampButton() {
                    listener?.onClickGetStampButton()
                }

                override fun onClickStampImage(
                    stampimageUrl: String,
                    stampImageTimeStamp: String,
                    musicUrl: String
                ) {
                    listener?.onClickStampImage(stampimageUrl, stampImageTimeStamp, musicUrl)
                }

                // The adapter passes a non-null model, which fits the nullable parameter of this
                // view's Listener.
                override fun onClickBenefitsButton(rallyDetailBenefitsModel: RallyDetailBenefitsModel) {
                    listener?.onClickBenefitsButton(rallyDetailBenefitsModel)
                }
            })
    }


    interface Listener {
        /**
         * Default empty bodies let implementers skip the LP and map buttons; the other three
         * callbacks must be implemented.
         */
        fun onClickLpButton() {}
        fun onClickMapButton() {}
        fun onClickGetStampButton()
        fun onClickStampImage(stampimageUrl: String, stampImageTime: String, musicUrl: String)
        fun onClickBenefitsButton(rallyDetailBenefitsModel: RallyDetailBenefitsModel?)
    }
}
