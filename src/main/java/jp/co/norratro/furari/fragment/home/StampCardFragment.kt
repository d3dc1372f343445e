/*
 * Shows one rally's stamp card screen: a group tab bar, a check point list and a search button.
 * getStampCardListRequest runs the group tag request and then the check point list request, and
 * replaces stampCardHandle before it calls its listener. Both transaction overloads, and
 * onViewCreated on a restore or refresh, wait for that callback before the screen is shown or
 * drawn. setupView then reads the handle together with the tab cache (maxPoint, points,
 * chengeList) and searchList. onSaveInstanceState and onCreate carry the ids and the tab position
 * across recreation through BundleManager.
 */
package jp.co.norratro.furari.fragment.home

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.GroupBar
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.SearchButton
import jp.co.norratro.furari.dialog.ScaleDialog
import jp.co.norratro.furari.dialog.SearchDialog
import jp.co.norratro.furari.handle.RallyDetailHandle
import jp.co.norratro.furari.handle.StampCardHandle
import jp.co.norratro.furari.map.MapFragment
import jp.co.norratro.furari.okhttp.api.GetCheckPointListRequest
import jp.co.norratro.furari.okhttp.api.GetGroupTagRequest
import jp.co.norratro.furari.recyclerview.StampCardRecyclerView
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Transaction

/**
 * ホーム画面（スタンプカード）
 * 各グループ画面
 */
class StampCardFragment : Fragment(R.layout.fragment_stamp_card) {

    /**
     * Holds the data from the last successful request. A new instance replaces it on each success,
     * and only groupTagPosition is carried over from the old one.
     */
    private var stampCardHandle: StampCardHandle = StampCardHandle()
    /**
     * A non-null value means a search result is on screen. groupTab then passes -1 instead of the
     * stored position, and stampcardList leaves out the group list.
     */
    private var searchList: MutableList<CheckPointModel>? = null

    /**
     * These fields cache the values from the last group tab tap. stampcardList falls back to the
     * handle's values while they are null.
     */
    private var maxPoint: String? = null
    private var points: String? = null
    /**
     * Set to null when tab position 0 is tapped, so that searches then run over the handle's full
     * checkpointList.
     */
    private var chengeList: List<CheckPointModel>? = null

    /**
     * Static, so one flag is shared by every instance. onViewCreated clears it when it starts a
     * reload.
     */
    companion object {
        //フラグが立っている場合、スタンプカード画面をリロードする
        var refreshChengeListFlag = false
    }

    /**
     * getStampCardListRequest calls this only after both requests have succeeded and
     * stampCardHandle has been replaced.
     */
    interface RequestListener {
        fun onSuccess(): Unit?
    }

    /**
     * タブ切り替え
     * @param context : Context?
     * @param rallyId : String
     * @param groupFlag : String
     * @param rallyDetailHandle : RallyDetailHandle?
     */
    fun transaction(
        context: Context?,
        rallyId: String,
        groupFlag: String,
        rallyDetailHandle: RallyDetailHandle?,
    ) = (context as? AppCompatActivity)?.let { activity ->
        activity.supportFragmentManager?.let { manager ->
            ProgressBar.show()
            // Passes an empty group id, and the new handle stores that same empty id.
            getStampCardListRequest(context, rallyId, groupId = "", groupFlag, object : StampCardFragment.RequestListener {
                override fun onSuccess() {
                    // With a handle, RallyDetailFragment gets it through its static field before
                    // Transaction.stackReplace runs with both tags. Without one, only this
                    // fragment goes through Transaction.replace.
                    if(rallyDetailHandle != null) {
                        val rallyDetailFragment = RallyDetailFragment()
                        RallyDetailFragment.rallyDetailHandle = rallyDetailHandle
                        ProgressBar.hidden()
                        Transaction.stackReplace(
                            manager,
                            rallyDetailFragment,
                            this@StampCardFragment,
                            Pair("rally_detail", "stamp_card_list"),
                        )
                    } else {
                        ProgressBar.hidden()
                        Transaction.replace(
                            manager,
                            this@StampCardFragment,
                            "stamp_card_list",
                        )
                    }
                }
            })
        }
    }

    /**
     * タブ切り替え
     * @param context : Context?
     * @param idRally : String
     * @param flagGroup : String
     */
    fun transaction(
        context: Context?,
        idRally: String,
        flagGroup: String,
    ) = (context as? AppCompatActivity)?.let { activity ->
        activity.supportFragmentManager?.let { manager ->
            ProgressBar.show()
            // Runs the same request as the other overload, but shows the fragment with
            // Transaction.change.
            getStampCardListRequest(context, idRally, "", flagGroup, object : StampCardFragment.RequestListener {
                override fun onSuccess() {
                    ProgressBar.hidden()
                    Transaction.change(
                        manager,
                        this@StampCardFragment,
                        "stamp_card_list",
                    )
                }
            })
        }
    }

    /**
     * 画面構築
     * @param savedInstanceState: Bundle?
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a restore. The handle then holds ids but no lists, and onViewCreated
        // reloads them. groupTagPosition survives that reload because the request copies it into
        // the new handle.
        savedInstanceState?.let {
            val manager = BundleManager(it)
            manager.getRallyId().let {
                stampCardHandle.rallyId = it
            }
            manager.getStampCardLineSize().let {
                // Line size is restored into RallyDetailFragment's static handle, not this
                // fragment's.
                RallyDetailFragment.rallyDetailHandle.lineSize = it
            }
            manager.getGroupId().let {
                stampCardHandle.groupId = it
            }
            manager.getGroupFlag().let {
                stampCardHandle.groupFlag = it
            }
            manager.getTabLayoutSelectPosition().let {
                stampCardHandle.groupTagPosition = it
            }
        }
    }

    /**
     * 画面描画
     * @param view: View
     * @param savedInstanceState: Bundle?
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProgressBar.show()
        // Reloads when the handle has only restored ids, or when another screen has set the flag.
        // Clearing the flag first means the next view creation does not fetch again. searchList is
        // cleared so the group view is drawn rather than the old search result.
        if (savedInstanceState != null || refreshChengeListFlag) {
            ProgressBar.show()
            refreshChengeListFlag = false
            searchList = null
            getStampCardListRequest(context, stampCardHandle.rallyId, stampCardHandle.groupId, stampCardHandle.groupFlag, object : RequestListener {
                // Drawing is moved to the UI thread. It is skipped if the view has been destroyed
                // while the requests were running, and nothing runs if the activity is gone.
                override fun onSuccess() = activity?.runOnUiThread {
                    if (this@StampCardFragment.view != null) setupView()
                    ProgressBar.hidden()
                }
            })
        } else {
            setupView()
        }
        ProgressBar.hidden()
    }

    /**
     * 画面表示
     */
    private fun setupView() {
        // QRボタン
        QrScanButton.hidden()

        // 検索ボタン
        showSeachButton()

        // グループバー
        groupTab()

        // スタンプカート一覧
        stampcardList(false, searchList)

        RallyDetailFragment.showBannerFlag = true
    }

    /**
     * グループバー設定
     */
    private fun groupTab() = stampCardHandle.apply {
        val groupTabbar = requireView().findViewById<GroupBar>(R.id.stamp_card_group_bar)
        // Inside apply, groupId, groupList and the later rallyId refer to the handle's fields,
        // while the listener's own groupId parameter shadows them.
        groupTabbar?.setup(
            if (searchList == null) {
                groupTagPosition
            } else {
                -1
            },
            groupId,
            groupList,
            object : GroupBar.Listener {
                // Storing the selection in the handle lets onSaveInstanceState persist it.
                // Example: tapping position 2 with id "g2" saves 2 and "g2", and the callback
                // caches that tab's list for search.
                override fun onClickItem(selectPosition: Int, groupId: String) {

                    stampCardHandle.groupId = groupId
                    stampCardHandle.groupTagPosition = selectPosition
                    val stampCardList = requireView().findViewById<StampCardRecyclerView>(R.id.stamp_card_list)
                    // The lambda parameter is named chengeList_ so it does not shadow the
                    // chengeList field it assigns.
                    stampCardList?.refreshChengeList({ maxPoint: String, points: String, chengeList_: List<CheckPointModel> ->
                        this@StampCardFragment.let {
                            it.maxPoint = maxPoint
                            it.points = points
                            it.chengeList = if (selectPosition == 0) {
                                null
                            } else {
                                chengeList_
                            }
                        }
                    }, rallyId, groupId, RallyDetailFragment.rallyDetailHandle.lineSize, systemPointFlag, pointUnit)
                }
            },
        )
    }

    /**
     * スタンプカード一覧
     * @param searchFlag :Boolean
     * @param searchList: List<CheckPointModel>?
     */
    internal fun stampcardList(searchFlag: Boolean, searchList: List<CheckPointModel>? = null) = stampCardHandle.apply {
        val stampCardList = requireView().findViewById<StampCardRecyclerView>(R.id.stamp_card_list)
        // The searchList parameter shadows the field. Example: setupView passes false and a null
        // field, so the group list and the handle's checkpointList are shown. A search passes
        // true, so the group list is null whatever the result is.
        stampCardList?.setup(
            systemPointFlag,
            pointUnit,
            this@StampCardFragment.maxPoint ?: stampCardHandle.maxPoint,
            this@StampCardFragment.points ?: stampCardHandle.points,
            if (searchFlag || searchList != null) null else groupList,
            searchList ?: stampCardHandle.checkpointList,
            RallyDetailFragment.rallyDetailHandle.lineSize,
            object : StampCardRecyclerView.Listener {
                override fun onClickItem(model: CheckPointModel) {
                    // Uses the handle's groupFlag for the detail screen.
                    CheckPointDetailFragment().transaction(context, stampCardHandle.groupFlag, model.cardType, false, model)
                }

                override fun onClickMapButton() {
                    MapFragment().changeScreen(context, rallyId, groupFlag, "0")
                }

                override fun onClickStampImage(stampimageUrl: String, stampImageTimeStamp: String) {
                    // Opened on childFragmentManager, so the dialog belongs to this fragment.
                    val stampDialog = ScaleDialog(stampimageUrl, stampImageTimeStamp, true, "", "", null)
                    stampDialog.show(childFragmentManager, null)
                }
            },
        )
    }

    /**
     * 検索ボタン表示
     */
    private fun showSeachButton() = SearchButton.show {
        // Empty text redraws with the current tab's list, or the handle's full list when
        // chengeList is null, and then ends the search state. searchFlag is true either way, so
        // the group list stays hidden.
        val searchDialog = SearchDialog({
            if (it.isEmpty()) {
                stampcardList(true, chengeList)
                searchList = null
            } else {
                // A new list is built for each search, keeping the order of the source list.
                searchList = mutableListOf()
                ProgressBar.show()
                (chengeList ?: stampCardHandle.checkpointList).forEach { item ->
                    Regex.fromLiteral(it).find(item.checkPointName.toString())?.run {
                        searchList?.add(item)
                    }
                }
                ProgressBar.hidden()
                stampcardList(true, searchList)
            }
        }, getString(R.string.text260), getString(R.string.text261))
        searchDialog.show(childFragmentManager, null)
    }

    /**
     * フラグメントの再開.
     */
    override fun onResume() {
        super.onResume()
        // The button is registered on resume and hidden on pause, so it exists only while this
        // fragment is in front.
        showSeachButton()
    }

    /**
     * フラグメントの休止.
     */
    override fun onPause() {
        super.onPause()
        SearchButton.hidden()
    }

    /**
     * リクエスト
     * @param context: Context
     * @param rallyId: String
     * @param groupId: String
     * @param groupFlag: String
     * @param listener: RequestListener
     */
    fun getStampCardListRequest(context: Context?, rallyId: String, groupId: String, groupFlag: String, listener: RequestListener) {
        // The calls are nested, so the check point request starts only after group tags arrive.
        // groupList may be null and is stored as it is.
        GetGroupTagRequest(context, rallyId, groupFlag, object : GetGroupTagRequest.Listener {
            override fun onSuccess(groupList: List<GroupBar.GroupModel>?) {
                GetCheckPointListRequest(context, rallyId, groupId, false, false, object : GetCheckPointListRequest.Listener {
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
                        distanceList: List<CheckPointModel>,
                    ) {
                        // Values that come from the request replace the old handle, while the tab
                        // position is kept. The unread fields such as mapList are not stored.
                        stampCardHandle = StampCardHandle(rallyId, groupId, groupFlag, stampCardHandle.groupTagPosition, maxPoint, points, pointType, pointSystemFlag, groupList, checkpointList)
                        listener.onSuccess()
                    }
                })
            }
        })
    }

    /**
     * 状態保存
     * @param savedInstanceState: Bundle
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        val manager = BundleManager(savedInstanceState)
        manager.saveRallyId(stampCardHandle.rallyId)
        // Takes no argument. The value it saves is read back in onCreate into
        // RallyDetailFragment.rallyDetailHandle.lineSize.
        manager.saveStampCardLineSize()
        manager.saveGroupId(stampCardHandle.groupId)
        manager.saveGroupFlag(stampCardHandle.groupFlag)
        // Each value saved here is read back in onCreate by its matching getter.
        manager.saveTabLayoutSelectPosition(stampCardHandle.groupTagPosition)
    }
}
