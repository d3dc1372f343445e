/*
 * Shows check points in a vertical list and rebuilds its adapter whenever a list arrives. setup
 * stores the click listener and builds the adapter. refreshChengeList shows the progress bar,
 * fetches the list through GetCheckPointListRequest, rebuilds the adapter on the UI thread and
 * then hides the bar. Every adapter forwards item clicks to the stored listener, so the one given
 * to setup stays in effect across refreshes.
 */
package jp.co.norratro.furari.recyclerview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.okhttp.api.GetCheckPointListRequest
import jp.co.norratro.furari.recyclerview.adapter.CheckPointDistanceRecyclerViewAdapter
import jp.co.norratro.furari.recyclerview.model.CheckPointModel

class CheckPointDistanceRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    RecyclerView(context, attrs) {

    /**
     * Null until setup runs; clicks on an adapter built before then are ignored.
     */
    private var listener: Listener? = null

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * Returns null and does nothing when the context is not an Activity. Otherwise the work is
     * posted with runOnUiThread, which runs it at once if already on the UI thread.
     */
    fun setup(
        checkpointList: List<CheckPointModel>,
        listener: Listener
    ) = (context as? Activity)?.run {
        runOnUiThread {
            this@CheckPointDistanceRecyclerView.listener = listener
            setupAdapter(checkpointList)
        }
    }

    fun refreshChengeList(rallyId: String, groupId: String) {
        ProgressBar.show()

        GetCheckPointListRequest(
            context, rallyId, groupId,
            true, false,
            object : GetCheckPointListRequest.Listener {
                // Only checkpointList is shown; the flags, point values and the other two lists
                // are not used here.
                override fun onSuccess(
                    masterRallyFlag: Boolean,
                    pointSystemFlag: Boolean,
                    maxPoint: String,
                    points: String,
                    pointType: String,
                    firstViewFlag: String,
                    clusteringFlag: String,
                    checkpointList: List<CheckPointModel>,
                    mapList: List<CheckPointModel>,
                    distanceList: List<CheckPointModel>
                ) {
                    (context as? Activity)?.apply {
                        runOnUiThread {

                            setupAdapter(checkpointList)

                            ProgressBar.hidden()
                        }
                    }
                }
            }
        )
    }

    fun setupAdapter(checkpointList: List<CheckPointModel>) {
        adapter = CheckPointDistanceRecyclerViewAdapter(
            checkpointList,
            object : CheckPointDistanceRecyclerViewAdapter.Listener {
                override fun onClickItem(checkPointModel: CheckPointModel) {
                    listener?.onClickItem(checkPointModel)
                }
            })
    }


    interface Listener {
        fun onClickItem(checkPointModel: CheckPointModel)
    }
}
