/*
 * Shows a rally's check points in a two-column grid and reports which one the user taps.
 * transaction fetches the list through GetCheckPointListRequest while a progress bar is shown. It
 * then stores the list and the listener in fields and shows the dialog on the activity's fragment
 * manager. onSetup later builds the grid from that stored list. Tapping a cell passes its id and
 * name to the listener without closing the dialog.
 */
package jp.co.norratro.furari.dialog

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.okhttp.api.GetCheckPointListRequest
import jp.co.norratro.furari.recyclerview.adapter.StampCardRecyclerViewAdapter
import jp.co.norratro.furari.recyclerview.model.CheckPointModel

class SelectCheckPointDialog : FurariDIalog(R.layout.dialog_select_checkpoint, R.style.FadeAnimation, true, true)
{
    private var listener : Listener? = null
    /**
     * Empty until the request succeeds, and onSetup reads it to fill the grid, so it must be
     * assigned before show is called.
     */
    private var checkpointList : List<CheckPointModel> = arrayListOf()

    interface Listener
    {
        fun onHidden(checkPointId : String, checkPointName : String)
    }

    /**
     * チェックポイント一覧を取得してダイアログを表示する
     * @param listener 選択時のリスナー
     */
    fun transaction(context: Context?, rallyId : String, listener: Listener) : AppCompatActivity? = (context as? AppCompatActivity)?.apply {
        ProgressBar.show()
        GetCheckPointListRequest(context, rallyId, "", false, true, object : GetCheckPointListRequest.Listener {
            override fun onSuccess(masterRallyFlag: Boolean, pointSystemFlag: Boolean, maxPoint: String, points: String, pointType: String, firstViewFlag: String, clusteringFlag: String, checkpointList: List<CheckPointModel>, mapList: List<CheckPointModel>, distanceList: List<CheckPointModel>) {
                // The listener is stored only on success, so taps are reported only to the
                // listener of the request that actually opened the dialog.
                this@SelectCheckPointDialog.listener = listener
                this@SelectCheckPointDialog.checkpointList = checkpointList
                ProgressBar.hidden()
                this@SelectCheckPointDialog.show(this@apply.supportFragmentManager, null)
            }
        })
    }

    //　初期化処理
    override fun onSetup()
    {
        setCancelable(true)
        setStatusBarTextColorBlack()
        setPadding(requireView().findViewById(R.id.select_checkpoint_list_view), 0, 0, 0, 0)

        // 一覧をセット
        requireView().findViewById<RecyclerView>(R.id.select_checkpoint_list).run {
            // The same SPAN_COUNT is passed to the adapter, which keeps the layout's column count
            // and the adapter's column count equal.
            layoutManager = GridLayoutManager(context, SPAN_COUNT)
            adapter = StampCardRecyclerViewAdapter(
                false,
                "",
                null,
                null,
                checkpointList, SPAN_COUNT, object : StampCardRecyclerViewAdapter.Listener {
                    override fun onClickStampImage(
                        stampimageUrl: String,
                        stampImageTimeStamp: String
                    ) {
                        // スタンプ画像タップ時は何もしない
                    }

                    override fun onClickItem(checkPointModel: CheckPointModel) {
                        listener?.onHidden(checkPointModel.checkPointId, checkPointModel.checkPointName)
                    }
                })
        }
    }
}

private const val SPAN_COUNT = 2
