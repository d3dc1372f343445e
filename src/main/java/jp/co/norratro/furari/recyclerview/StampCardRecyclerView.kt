/*
 * Shows a stamp card as a grid of lineSize columns in which rows of type LAYOUT_STAMP_COUNT span
 * the whole width. setup stores the outer Listener and installs the layout manager on the UI
 * thread. It builds the adapter only when no group list is given; otherwise refreshChengeList
 * fetches a group's checkpoints and builds it on success. Adapter clicks are forwarded through the
 * stored listener, so they are dropped until setup has run.
 */
package jp.co.norratro.furari.recyclerview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.customview.GroupBar
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.okhttp.api.GetCheckPointListRequest
import jp.co.norratro.furari.recyclerview.adapter.StampCardRecyclerViewAdapter
import jp.co.norratro.furari.recyclerview.model.CheckPointModel

class StampCardRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /** Listener */
    interface Listener {
        fun onClickStampImage(stampimageUrl: String, stampImageTimeStamp: String)
        /**
         * onClickItem and onClickMapButton return Unit?, so implementers may return null;
         * onClickMapButton defaults to doing nothing.
         */
        fun onClickItem(checkPointModel: CheckPointModel): Unit?
        fun onClickMapButton(): Unit? = null
    }
    private var listener: Listener? = null
    /** Listener設定とリストのセットアップ */
    fun setup(systemPointFlag: Boolean, pointUnit: String, maxPoint: String, points: String, groupList: List<GroupBar.GroupModel>?, checkpointList: List<CheckPointModel>, lineSize: Int, listener: Listener) =
        (context as? Activity)?.runOnUiThread {
            // All of this runs only when the context is an Activity; otherwise the safe cast
            // yields null and setup does nothing.
            this.listener = listener
            setupLayoutManager(lineSize)
            // With a group list present, no adapter is set here, so the grid shows nothing until
            // one is installed, for example by refreshChengeList.
            if (groupList == null) { setupAdapter(systemPointFlag, pointUnit, maxPoint, points, checkpointList, lineSize) }
        }

    /** グループチェンジした時にリストを更新 */
    fun refreshChengeList(onChenge: (maxPoint: String, points: String, checkpointList: List<CheckPointModel>) -> Unit, rallyId: String, groupId: String, lineSize: Int, systemPointFlag: Boolean, pointUnit: String) {
        // ④チェックポイントリスト取得
        ProgressBar.show()
        // The group's checkpoints are requested with the GPS and benefit flags off; of the
        // response, only maxPoint, points and checkpointList are used.
        GetCheckPointListRequest(
            context,
            rallyId,
            groupId,
            gpsFlag = false,
            benefitFlag = false,
            object: GetCheckPointListRequest.Listener {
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
                ) { (context as? Activity)?.runOnUiThread {
                        // The adapter is rebuilt before onChenge runs, so the caller sees the new
                        // list already attached; the caller's systemPointFlag is used, not the
                        // response's pointSystemFlag.
                        setupAdapter(systemPointFlag, pointUnit, maxPoint, points, checkpointList, lineSize)
                        onChenge(maxPoint, points, checkpointList)
                        ProgressBar.hidden()
                    } }
            }
        )
    }

    /** LayoutManager設定 */
    private fun setupLayoutManager(lineSize: Int) {
        layoutManager = GridLayoutManager(context, lineSize).apply {
            spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                // The adapter is read at lookup time, so this follows whichever adapter is
                // current. With lineSize 3, a stamp-count row takes all 3 spans, while any other
                // type, or no adapter, takes 1.
                override fun getSpanSize(position: Int): Int {
                    // ビュータイプ0は1行全体を使う
                    return when (adapter?.getItemViewType(position)) {
                        StampCardRecyclerViewAdapter.LAYOUT_STAMP_COUNT -> lineSize
                        else -> 1
                    }
                }
            }
        }
    }

    /** Adapter設定 */
    private fun setupAdapter(systemPointFlag: Boolean, pointUnit: String, maxPoint: String, points: String, checkpointList: List<CheckPointModel>, lineSize: Int) {
        // Each call replaces the adapter; its callbacks read the listener field when clicked, so a
        // later setup call redirects clicks without a rebuild.
        adapter = StampCardRecyclerViewAdapter(systemPointFlag, pointUnit, maxPoint, points, checkpointList, lineSize,
            object: StampCardRecyclerViewAdapter.Listener {
                override fun onClickStampImage(stampimageUrl: String, stampImageTimeStamp: String) {
                    listener?.onClickStampImage(stampimageUrl, stampImageTimeStamp) }

                override fun onClickItem(checkPointModel: CheckPointModel) { listener?.onClickItem(checkPointModel) }

                override fun onClickMapButton() { listener?.onClickMapButton() }

            }
        )
    }

    /** 現在のスクロール位置を保存する */
    fun saveScrollPosition(): Int {
        // GridLayoutManager extends LinearLayoutManager, so the cast holds for the manager set in
        // setupLayoutManager; the result is an adapter position, or RecyclerView.NO_POSITION (-1)
        // when no item is fully visible.
        return (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
    }
}
