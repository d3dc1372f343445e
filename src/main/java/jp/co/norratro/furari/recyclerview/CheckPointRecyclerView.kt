/*
 * Shows check points for a given card type in a vertical list, with an adapter rebuilt whenever a
 * list is supplied. setup always stores the click listener but builds the adapter only when no
 * group list is given. Otherwise the list stays as it was until refreshChengeList fetches check
 * points for a rally and group and rebuilds it on the UI thread. The card type is passed into
 * every adapter, and item clicks go back through the stored listener.
 */
package jp.co.norratro.furari.recyclerview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.customview.GroupBar
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.okhttp.api.GetCheckPointListRequest
import jp.co.norratro.furari.recyclerview.adapter.CheckPointRecyclerViewAdapter
import jp.co.norratro.furari.recyclerview.model.CheckPointModel

class CheckPointRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    /**
     * Read at click time, so the listener from the latest setup call applies to any adapter
     * already built.
     */
    private var listener: Listener? = null

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    fun setup(
        cardType: String,
        groupList: List<GroupBar.GroupModel>?,
        checkpointList: List<CheckPointModel>,
        listener: Listener
    ) = (context as? Activity)?.run {
        runOnUiThread {
            this@CheckPointRecyclerView.listener = listener

            //グループバーがnullの場合のみチェックポイントを更新する
            if (groupList == null) {
                setupAdapter(cardType, checkpointList)
            }
        }
    }

    fun refreshChengeList(cardType: String, rallyId: String, groupId: String) {
        // Shown before the request and hidden only in the success callback, on the UI thread.
        ProgressBar.show()

        // The two flags are passed as false, false here, while the distance list passes true,
        // false to the same request.
        GetCheckPointListRequest(
            context, rallyId, groupId,
            false, false,
            object : GetCheckPointListRequest.Listener {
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

                            setupAdapter(cardType, checkpointList)

                            ProgressBar.hidden()
                        }
                    }
                }
            }
        )
    }


    /**
     * Each call replaces the whole adapter rather than updating the current one.
     */
    private fun setupAdapter(cardType: String, checkpointList: List<CheckPointModel>) {
        adapter = CheckPointRecyclerViewAdapter(
            cardType,
            checkpointList,
            object : CheckPointRecyclerViewAdapter.Listener {
                override fun onClickItem(checkPointModel: CheckPointModel) {
                    listener?.onClickItem(checkPointModel)
                }
            })
    }


    interface Listener {
        fun onClickItem(checkPointModel: CheckPointModel)
    }
}
