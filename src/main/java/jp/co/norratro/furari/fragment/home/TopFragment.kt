/*
 * Drives the home top screen: a rally list that tabs switch between released, participated and
 * interested, or a single master-rally list while masterRallyFlag is set. Request listeners write
 * results into the companion's shared topHandle, then call setupView or setupRallyList, which
 * rebuild the RecyclerView on the UI thread. The tab position, mode flag, list handle and
 * transitionId live in the companion, so they are shared by every instance and outlive any one of
 * them. Tab position and mode are also saved to and restored from the instance-state Bundle. Item
 * clicks lead to detail, stamp-card or point-card screens, or in master mode load a detail and pop
 * the back stack.
 */
package jp.co.norratro.furari.fragment.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.MapButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.ReadButton
import jp.co.norratro.furari.customview.SearchButton
import jp.co.norratro.furari.customview.ShareButton
import jp.co.norratro.furari.customview.TabLayout
import jp.co.norratro.furari.dialog.NotificationDialog
import jp.co.norratro.furari.dialog.SearchDialog
import jp.co.norratro.furari.handle.RallyDetailHandle
import jp.co.norratro.furari.handle.TopHandle
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetNotificationPopupRequest
import jp.co.norratro.furari.okhttp.api.GetParticipationHistory2Request
import jp.co.norratro.furari.okhttp.api.GetRallyDetailRequest
import jp.co.norratro.furari.okhttp.api.GetRallyListRequest
import jp.co.norratro.furari.recyclerview.adapter.RallyRecyclerAdapter
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import jp.co.norratro.furari.recyclerview.model.RallyModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.Geofence
import jp.co.norratro.furari.system.Transaction

/**
 * Tab indices compared in onClickTab; the released index is also the starting tabSelectPosition.
 */
private const val TAB_POSITION_RELEASED = 0
private const val TAB_POSITION_PARTICIPATED = 1
private const val TAB_POSITION_INTERESTED = 2

class TopFragment : Fragment(R.layout.fragment_top) {
    /**
     * Called only after a list result has been written into topHandle, so implementations can read
     * it directly.
     */
    interface ListRequestListener {
        fun onSuccess()
    }

    interface GetParticipationHistoryRequest2Listener {
        fun onSuccess()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are companion fields, so restoring them also changes the values any other
        // TopFragment instance sees.
        if (savedInstanceState != null) {
            val bundle = BundleManager(savedInstanceState)
            tabSelectPosition = bundle.getTabLayoutSelectPosition()
            masterRallyFlag = bundle.getTopMasterRallyFlag()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh view uses what is already in memory. After recreation this instance's
        // masterRallyList is empty, so the list is fetched again first ("master" or "released", by
        // masterRallyFlag) and copied into masterRallyList in master mode.
        if(savedInstanceState == null) {
            setupView()
        }
        else {
            getTopListRequest(context, object : ListRequestListener {
                override fun onSuccess() {
                    if (masterRallyFlag) masterRallyList = topHandle
                    setupView()
                }
            })
        }
    }

    /**
     * Runs on the UI thread because request callbacks call it; if the fragment has no activity,
     * nothing runs and the result is null.
     */
    private fun setupView() = activity?.runOnUiThread {
        notificationDialog()
        MapButton.hidden()
        ShareButton.hidden()
        ReadButton.hidden()
        if(!masterRallyFlag) {
            // A QR-type scan opens the rally detail; any other scan goes through isTransaction to
            // choose a stamp or point card.
            QrScanButton.show({ rallyId, cardType, isQrType ->
                if (isQrType) {
                    RallyDetailFragment().transaction(context, rallyId)
                } else {
                    isTransaction(rallyId, cardType)
                }
            }, "")
        }

        if(masterRallyFlag) {
            setupRallyList("released", masterRallyList.rallyList, true)
        }
        else {
            // In normal mode lists are loaded only from onClickTab. Each branch stores listType
            // before rebuilding, so the search reuses the same viewType.
            this.requireView().findViewById<jp.co.norratro.furari.customview.TabLayout>(R.id.top_tab_layout)
                .setup(tabSelectPosition, object : TabLayout.Listener {
                    override fun onClickTab(selectPosition: Int) {
                        // The progress bar is hidden only in the success listeners below.
                        ProgressBar.show()
                        tabSelectPosition = selectPosition
                        when (selectPosition) {
                            TAB_POSITION_RELEASED -> {
                                getRallyListRequest("released", object : ListRequestListener {
                                    override fun onSuccess() {
                                        listType = "released"
                                        setupRallyList("released", topHandle.rallyList)
                                        ProgressBar.hidden()
                                    }
                                })
                            }
                            TAB_POSITION_PARTICIPATED -> {
                                getRallyListRequest("participated", object : ListRequestListener {
                                    override fun onSuccess() {
                                        listType = "participated"
                                        setupRallyList("participated", topHandle.rallyList)
                                        ProgressBar.hidden()
                                    }
                                })
                            }
                            TAB_POSITION_INTERESTED -> {
                                // The interested tab replaces only topHandle.rallyList, so the
                                // handle's other fields, such as featureList, stay from the
                                // previous request.
                                getParticipationHistoryRequest(context, object : GetParticipationHistoryRequest2Listener {
                                    override fun onSuccess() {
                                        listType = "interested"
                                        setupRallyList("interested", topHandle.rallyList)
                                        ProgressBar.hidden()
                                    }
                                })
                            }
                        }
                    }
                })
        }

        // This method leaves transitionId unchanged, so each later setupView opens that rally
        // again while it stays non-empty.
        if (transitionId.isNotEmpty()) {
            RallyDetailFragment().transaction(context, transitionId)
        }
    }

    private fun notificationDialog() {
        ProgressBar.show()
        // A popup appears only when a model comes back. Its list button taps the navigation bar's
        // notification item, so the usual navigation performs the switch.
        val listener = object : GetNotificationPopupRequest.Listener {
            override fun onSuccess(unreadCount: String, nextDate: String, notificationModel: NotificationModel?) {
                ProgressBar.hidden()
                if (notificationModel != null) {
                    NotificationDialog(unreadCount, nextDate, notificationModel, object : NotificationDialog.Listener {
                        override fun onClickListButton() {
                            val navigationBar = NavigationBar.navigationBar
                            val view = navigationBar?.get(NavigationBar.SELECT_POSITION_NOTIFICATION)
                            view?.performClick()
                        }
                    }).show(childFragmentManager, null)
                }
            }
        }
        GetNotificationPopupRequest(context, listener)
    }

    /**
     * masterTabFlag only picks which of the two TabLayouts is visible. Its default of false keeps
     * the normal tabs for every tab and search caller.
     */
    private fun setupRallyList(viewType: String, list: List<RallyModel>, masterTabFlag: Boolean = false) = activity?.runOnUiThread {
        val view = this.requireView().findViewById<RecyclerView>(R.id.top_list)
        if(view != null) {
            if(masterTabFlag) {
                this.requireView().findViewById<TabLayout>(R.id.top_tab_layout).visibility = View.GONE
                this.requireView().findViewById<TabLayout>(R.id.top_master_tab).visibility = View.VISIBLE
            }
            else {
                this.requireView().findViewById<TabLayout>(R.id.top_tab_layout).visibility = View.VISIBLE
                this.requireView().findViewById<TabLayout>(R.id.top_master_tab).visibility = View.GONE
            }

            // A new LayoutManager and adapter are set on every call, so scroll position resets on
            // each tab switch or search.
            view.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
            view.adapter = RallyRecyclerAdapter(viewType, list, object : RallyRecyclerAdapter.Listener {
                override fun onClickItem(rallyId: String) : Context {
                    // In normal mode the detail opens, with the last argument true only for the
                    // interested list. In master mode the fetched detail is stored in
                    // RallyDetailFragment.rallyDetailHandle, master mode ends, and
                    // popBackStack(null, 0) pops only the top back-stack entry.
                    if(!masterRallyFlag) {
                        RallyDetailFragment().transaction(
                            view.context,
                            rallyId,
                            viewType == "interested"
                        )
                    }
                    else {
                        ProgressBar.show()
                        val listener = object : GetRallyDetailRequest.Listener {
                            override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                                ProgressBar.hidden()

                                masterRallyFlag = false
                                RallyDetailFragment.rallyDetailHandle = rallyDetailHandle
                                (view.context as? AppCompatActivity)?.supportFragmentManager?.popBackStack(null, 0)
                            }
                        }
                        GetRallyDetailRequest(view.context, rallyId, listener)
                    }
                    // Returns at once, before any master-mode detail request has finished.
                    return view.context
                }

                override fun onClickStampCardButton(rallyId: String, cardType: String, groupFlag: String) {
                    isTransaction(rallyId, cardType)
                }

                override fun onClickMasterRallyButton(model: NotificationModel) {
                    showMasterRallyPopup(model)
                }

                override fun onClickDetailButton(rallyId: String): Context {
                    // The !! throws if transaction returns null.
                    return RallyDetailFragment().transaction(view.context, rallyId)!!
                }
            })

            // The empty message is visible only at zero items. INVISIBLE keeps its layout space
            // while items exist.
            this.requireView().findViewById<LinearLayout>(R.id.top_list_emptiness).visibility = if(list.count() != 0) View.INVISIBLE else View.VISIBLE
            iSShowRallyDetail()
        }
    }

    /**
     * The detail is fetched first because the card kind depends on it. The master rally flag wins
     * over cardType, "0" gives a stamp card, and any other value gives a point card. For example,
     * flag false and cardType "1" lead to a point card with api/stamp/get_stampcard.
     */
    internal fun isTransaction(rallyId: String, cardType: String) {
        val listener = object : GetRallyDetailRequest.Listener {
            override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                when {
                    rallyDetailHandle.masterRallyFlag -> PointCardFragment().transaction(context, rallyId, "api/stamp/get_master_rally_stampcard", rallyDetailHandle.groupFlag, true)
                    cardType == "0" -> StampCardFragment().transaction(context, rallyId, rallyDetailHandle.groupFlag, rallyDetailHandle)
                    else -> PointCardFragment().transaction(context, rallyId, "api/stamp/get_stampcard", rallyDetailHandle.groupFlag, true)
                }
            }
        }
        GetRallyDetailRequest(context, rallyId, listener)
    }

    private fun showSeachButton() {
        SearchButton.show {
            val onClickSearchButtonListener: (String) -> Unit = { search: String ->
                if (search.isEmpty()) {
                    setupRallyList(listType, topHandle.rallyList)
                } else {
                    val searchList = mutableListOf<RallyModel>()
                    ProgressBar.show()
                    topHandle.rallyList.forEach {
                        // The three fields are joined with no separator, so a match can span them:
                        // a name ending "Ka" and an area starting "yo" match "Kayo".
                        val text = it.rallyName + it.rallyArea + it.rallyPeriod
                        // fromLiteral treats the input as plain text, so "." matches only a dot.
                        if (Regex.fromLiteral(search).containsMatchIn(text)) {
                            searchList.add(it)
                        }
                    }
                    ProgressBar.hidden()
                    setupRallyList(listType, searchList)
                }
            }
            val searchFormText = getString(R.string.text217)
            val errorText = getString(R.string.text218)
            SearchDialog(onClickSearchButtonListener, searchFormText, errorText).show(childFragmentManager, null)
        }
    }

    // Opens the rally given by a furari:// deep link once, then clears the link from the intent
    private fun iSShowRallyDetail() {
        val intent = activity?.intent
        // Returns unless the activity's intent carries a data URI.
        val uri = intent?.data ?: return

        println("xxxxx___$uri")

        val rallyId = uri.toString().replaceFirst("furari://", "")
        if (rallyId == "furari" || rallyId.isEmpty()) {
            return
        }

        // Clearing the data before navigating means later list rebuilds find no URI and do not
        // reopen the rally.
        activity?.intent?.data = null

        RallyDetailFragment().transaction(context, rallyId.replaceFirst("rally/", ""), false)
    }

    internal fun showMasterRallyPopup(model: NotificationModel) {
        // Passes empty count and date strings plus the trailing true; the list button only prints
        // an empty line.
        NotificationDialog("", "", model, object : NotificationDialog.Listener {
            override fun onClickListButton() {
                println("")
            }
        }, true).show(childFragmentManager, null)
    }

    /**
     * Sends the current topHandle.featureList. The result replaces the whole shared topHandle
     * before the listener runs.
     */
    internal fun getRallyListRequest(listType: String, listener: ListRequestListener): GetRallyListRequest {
        return GetRallyListRequest(context, topHandle.featureList, listType, object : GetRallyListRequest.Listener {
            override fun onSuccess(handle: TopHandle) {
                topHandle = handle
                listener.onSuccess()
            }
        })
    }

    internal fun getParticipationHistoryRequest(context: Context?, listener: GetParticipationHistoryRequest2Listener) {
        GetParticipationHistory2Request(context, object : GetParticipationHistory2Request.Listener {
            override fun onSuccess(rallyList: List<RallyModel>) {
                topHandle.rallyList = rallyList
                listener.onSuccess()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The search button appears only in normal mode. The geofence dialog flag is consumed
        // once: both flags are cleared before Geofence.setup runs with empty callbacks.
        if(!masterRallyFlag) {
            showSeachButton()
        }

        if (Geofence.showGeofenceDialogFlag && !masterRallyFlag) {
            Geofence.notPushTransactionFlag = false
            Geofence.showGeofenceDialogFlag = false
            Geofence.setup({}, {}, activity)
        }
    }

    override fun onPause() {
        super.onPause()
        SearchButton.hidden()
        // Stays true while paused; onResume sets it back to false only on the geofence-dialog
        // path.
        Geofence.notPushTransactionFlag = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Master mode ends when this fragment is destroyed. Because the flag is shared, the next
        // instance starts in normal mode unless onCreate restores the saved value.
        masterRallyFlag = false
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        val bundle = BundleManager(savedInstanceState)
        bundle.saveTabLayoutSelectPosition(tabSelectPosition)
        bundle.saveTopMasterRallyFlag(masterRallyFlag)
    }

    companion object {
        /**
         * A non-empty value makes setupView open that rally's detail.
         */
        var transitionId = ""
        var tabSelectPosition = TAB_POSITION_RELEASED
        var topHandle = TopHandle()
        internal var masterRallyFlag = false

        /**
         * Used after recreation. It passes null instead of a feature list and replaces topHandle
         * before the listener runs.
         */
        fun getTopListRequest(context: Context?, listener: ListRequestListener) {
            val listType = if(masterRallyFlag) "master" else "released"
            GetRallyListRequest(context, null, listType, object : GetRallyListRequest.Listener {
                override fun onSuccess(handle: TopHandle) {
                    topHandle = handle
                    listener.onSuccess()
                }
            })
        }
    }

    /**
     * Listing type of the last loaded tab; it stays empty until a tab listener sets it, and search
     * rebuilds use it.
     */
    internal var listType = ""
    /**
     * Filled by transactionMastarRallyList on this instance, or from the refetched topHandle
     * when the screen is recreated in master mode.
     */
    private var masterRallyList = TopHandle()

    /**
     * Does nothing and returns null unless the context is an AppCompatActivity. The progress bar
     * is shown but never hidden here. On the first top tab, geofence setup starts GPS with isError
     * false or true through its two callbacks; otherwise the fragment is reset-replaced at once.
     */
    fun resetTransaction(context: Context?) = (context as? AppCompatActivity)?.apply {
        ProgressBar.show()
        masterRallyFlag = false
        if(GPS.firstTopTabFlag) {
            Geofence.setup({ startGps(this, this@TopFragment, false) }, { startGps(this, this@TopFragment, true) }, this)
        }
        else {
            Transaction.resetReplace(this@TopFragment, supportFragmentManager)
        }
    }

    /**
     * Stores isError in Geofence.notGeofenceFlag, then reset-replaces the fragment only after GPS
     * succeeds and the geofence request finishes.
     */
    private fun startGps(activity: AppCompatActivity, fragment: TopFragment, isError: Boolean) {
        Geofence.notGeofenceFlag = isError
        GPS.start(activity, 0, object : GPS.Listener {
            override fun onSuccess() {
                Geofence.getGeofenceRequest(activity) {
                    Transaction.resetReplace(fragment, activity.supportFragmentManager)
                }
            }
        })
    }

    /**
     * Loads the master list for rallyId and stores it on this instance rather than in the shared
     * topHandle; the listener's parameter shadows the companion field. It then enters master mode,
     * clears GPS.firstTopTabFlag so a later resetTransaction skips the geofence path, and replaces
     * the screen with this instance.
     */
    fun transactionMastarRallyList(context: Context?, rallyId: String) = (context as? AppCompatActivity)?.apply {
        ProgressBar.show()
        val listener = object : GetRallyListRequest.Listener{
            override fun onSuccess(topHandle: TopHandle) {
                ProgressBar.hidden()

                GPS.firstTopTabFlag = false
                masterRallyFlag = true
                masterRallyList = topHandle
                Transaction.replace(supportFragmentManager, this@TopFragment, null)
            }
        }
        GetRallyListRequest(context, null, "master", listener, rallyId)
    }
}
