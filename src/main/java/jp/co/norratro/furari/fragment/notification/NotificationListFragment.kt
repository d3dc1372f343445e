package jp.co.norratro.furari.fragment.notification

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.MapButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.ReadButton
import jp.co.norratro.furari.customview.ShareButton
import jp.co.norratro.furari.customview.TabLayout
import jp.co.norratro.furari.dialog.BottomSheetDialog
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetDetailNotificationRequest
import jp.co.norratro.furari.okhttp.api.GetNotificationListRequest
import jp.co.norratro.furari.okhttp.api.GetUnreadNotificationCountRequest
import jp.co.norratro.furari.okhttp.api.PostNotificationAllReadRequest
import jp.co.norratro.furari.recyclerview.adapter.NotificationRecyclerAdapter
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import jp.co.norratro.furari.system.PushNotification
import jp.co.norratro.furari.system.Transaction

class NotificationListFragment : Fragment(R.layout.fragment_notification_list) {
    private var tabSelectPosition: Int = 0
    private var topTabNoticeFlag: Boolean = false
    private var topTabHistoryFlag: Boolean = false
    private var notificationList: List<NotificationModel> = ArrayList()
    private var pageNumber: String = "1"
    private var totalPageNumber: String = "0"

    // ------------------------------------------------------------------------------------------------
    // Life Cycle
    // ------------------------------------------------------------------------------------------------
    fun transaction(context: Context?): AppCompatActivity? {
        if (context is AppCompatActivity){
            ProgressBar.show()

            getUnreadNotificationCountRequest({
                ProgressBar.hidden()
                Transaction.resetReplace(this, context.supportFragmentManager)
            }, context)
            return context
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null){
            tabLayout()
        }
        else {
            getNotificationListRequest({
                activity?.runOnUiThread { tabLayout() }
            }, context)
        }
    }

    // ------------------------------------------------------------------------------------------------
    //  S E T U P
    // ------------------------------------------------------------------------------------------------
    private fun tabLayout(){
        tab()

        requireView().findViewById<TabLayout>(R.id.notification_tab_layout).setup(tabSelectPosition, object : TabLayout.Listener {
            override fun onClickTab(selectPosition: Int) {
                ProgressBar.show()

                tabSelectPosition = selectPosition
                // Each tab starts at its first page; the other tab's page may not exist here.
                pageNumber = "1"

                getNotificationListRequest({
                    setupView()
                    ProgressBar.hidden()
                }, this@NotificationListFragment.context)
            }
        })
    }

    private fun tab(){
        requireView().findViewById<TabLayout>(R.id.notification_tab_layout).getTabAt(0)?.setCustomView(R.layout.item_tab)?.also { tab ->
            tab.view.findViewById<TextView>(R.id.tab_title)?.text = getString(R.string.text04)
            tab.view.findViewById<TextView>(R.id.tab_badge)?.visibility = if (topTabNoticeFlag) View.VISIBLE else View.INVISIBLE
        }

        requireView().findViewById<TabLayout>(R.id.notification_tab_layout).getTabAt(1)?.setCustomView(R.layout.item_tab)?.also { tab ->
            tab.view.findViewById<TextView>(R.id.tab_title)?.text = getString(R.string.text233)
            tab.view.findViewById<TextView>(R.id.tab_badge)?.visibility = if (topTabHistoryFlag) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun hiddenReadBadgeTab(){
        requireView().findViewById<TabLayout>(R.id.notification_tab_layout).getTabAt(0)?.also { tab ->
            tab.view.findViewById<TextView>(R.id.tab_badge)?.also {
                it.visibility = if (topTabNoticeFlag) View.VISIBLE else View.INVISIBLE
            }
        }

        requireView().findViewById<TabLayout>(R.id.notification_tab_layout).getTabAt(1)?.also { tab ->
            tab.view.findViewById<TextView>(R.id.tab_badge)?.also {
                it.visibility = if (topTabHistoryFlag) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private fun setupView() = activity?.runOnUiThread {
        MapButton.hidden()
        QrScanButton.hidden()
        ShareButton.hidden()
        ReadButton.show {
            showBottomSheet()
        }

        setupHeader()

        requireView().findViewById<RecyclerView>(R.id.notification_list)?.also {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL,false)
            it.adapter = NotificationRecyclerAdapter(this@NotificationListFragment.notificationList,
                object : NotificationRecyclerAdapter.Listener{
                    override fun onClickItem(notificationModel: NotificationModel) {
                        getDetailNotificationRequest({ detailModel ->
                            if (detailModel.readFlag == "0"){
                                NavigationBar.setBadgeCount(NavigationBar.SELECT_POSITION_NOTIFICATION, PushNotification.unreadNotificationCount.toString())
                            }

                            getUnreadNotificationCountRequest({
                                NotificationDetailFragment().transaction(it.context, detailModel)
                            }, it.context)
                        }, it.context, notificationModel)
                    }
                }
            )
        }
    }

    private fun showBottomSheet() {
        BottomSheetDialog(
            selectButtonText = getString(R.string.text122),
            stampButton = "",
            listener = object : BottomSheetDialog.Listener {
                override fun onApproval(selectButton: String) {
                    ProgressBar.show()

                    PostNotificationAllReadRequest(context, object : PostNotificationAllReadRequest.Listener {
                        override fun onSuccess() {
                            GetNotificationListRequest(context, tabSelectPosition + 1, pageNumber, object : GetNotificationListRequest.Listener {
                                override fun onSuccess(pageNumber: String, totalPageNumber: String, notificationList: List<NotificationModel>) {
                                    activity?.runOnUiThread {
                                        this@NotificationListFragment.pageNumber = if (pageNumber == "0"){
                                            "1"
                                        }
                                        else {
                                            pageNumber
                                        }

                                        this@NotificationListFragment.totalPageNumber = totalPageNumber
                                        this@NotificationListFragment.notificationList = notificationList

                                        PushNotification.unreadNotificationCount = 0

                                        ProgressBar.hidden()
                                        NavigationBar.setBadgeCount(NavigationBar.SELECT_POSITION_NOTIFICATION, "0")

                                        topTabNoticeFlag = isShowBadge("0")
                                        topTabHistoryFlag = isShowBadge("0")

                                        hiddenReadBadgeTab()
                                        setupView()
                                    }
                                }
                            })
                        }
                    })
                }
            }).show(childFragmentManager, null)
    }

    private fun setupLeftButton(type: Boolean, flag: Boolean) {
        requireView().findViewById<ImageView>(if (type) R.id.notification_left_button01 else R.id.notification_left_button02).also { button ->
            if (flag) {
                button.alpha = 1f
                button.setOnClickListener {
                    ProgressBar.show()

                    this.pageNumber = if (type) {
                        "1"
                    } else {
                        (this.pageNumber.toInt() - 1).toString()
                    }

                    getNotificationListRequest({
                        setupView()
                        ProgressBar.hidden()
                    }, this@NotificationListFragment.context)
                }
            }
            else if (!flag) {
                button.alpha = 0.3f
                button.setOnClickListener {}
            }
        }
    }

    private fun setupRightButton(type: Boolean, flag: Boolean) {
        requireView().findViewById<ImageView>(if (type) R.id.notification_right_button01 else R.id.notification_right_button02).also { button ->
            if (flag) {
                button.alpha = 1f
                button.setOnClickListener {
                    ProgressBar.show()

                    this.pageNumber = if (type) {
                        totalPageNumber
                    } else {
                        (this.pageNumber.toInt() + 1).toString()
                    }

                    getNotificationListRequest({
                        setupView()
                        ProgressBar.hidden()
                    }, this@NotificationListFragment.context)
                }
            }
            else if (!flag) {
                button.alpha = 0.3f
                button.setOnClickListener {}
            }
        }
    }

    private fun setupHeader() {
        requireView().findViewById<TextView>(R.id.notification_text).visibility = if (this.totalPageNumber != "0") View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.notification_count_layout).visibility = if (this.totalPageNumber != "0") View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.notification_count).text = getString(R.string.text234, pageNumber, totalPageNumber)

        when {
            this.totalPageNumber == "1" -> {
                setupLeftButton(type = true,   flag = false)
                setupLeftButton(type = false,  flag = false)
                setupRightButton(type = true,  flag = false)
                setupRightButton(type = false, flag = false)
            }
            this.totalPageNumber == this.pageNumber -> {
                setupLeftButton(type = true,   flag = true)
                setupLeftButton(type = false,  flag = true)
                setupRightButton(type = true,  flag = false)
                setupRightButton(type = false, flag = false)
            }
            this.pageNumber != "1" &&  this.totalPageNumber != this.pageNumber -> {
                setupLeftButton(type = true,   flag = true)
                setupLeftButton(type = false,  flag = true)
                setupRightButton(type = true,  flag = true)
                setupRightButton(type = false, flag = true)
            }
            else -> {
                setupLeftButton(type = true,   flag = false)
                setupLeftButton(type = false,  flag = false)
                setupRightButton(type = true,  flag = true)
                setupRightButton(type = false, flag = true)
            }
        }
    }

    private fun isShowBadge(count: String): Boolean = count.toInt() != 0

    // ------------------------------------------------------------------------------------------------
    // G E T   R E Q U E S T
    // ------------------------------------------------------------------------------------------------
    private fun getNotificationListRequest(onResponse: () -> Unit, context: Context?){
        getUnreadNotificationCountRequest({
            GetNotificationListRequest(context, tabSelectPosition + 1, pageNumber, object : GetNotificationListRequest.Listener{
                override fun onSuccess(pageNumber: String, totalPageNumber: String, notificationList: List<NotificationModel>) {
                    this@NotificationListFragment.pageNumber = if (pageNumber == "0"){
                        "1"
                    }
                    else {
                        pageNumber
                    }

                    this@NotificationListFragment.totalPageNumber = totalPageNumber
                    this@NotificationListFragment.notificationList = notificationList

                    onResponse()
                }
            })
        }, context)
    }

    private fun getUnreadNotificationCountRequest(onResponse: () -> Unit, context: Context?): GetUnreadNotificationCountRequest = GetUnreadNotificationCountRequest(context, object : GetUnreadNotificationCountRequest.Listener {
        override fun onSuccess(unreadCount: String, unreadNormalCount: String, unreadEnqueteCount: String) {
            NavigationBar.setBadgeCount(NavigationBar.SELECT_POSITION_NOTIFICATION, unreadCount)

            topTabNoticeFlag = isShowBadge(unreadNormalCount)
            topTabHistoryFlag = isShowBadge(unreadEnqueteCount)

            onResponse()
        }
    })

    private fun getDetailNotificationRequest(onResponse: (NotificationModel) -> Unit, context: Context?, notificationModel: NotificationModel?): NotificationModel? = notificationModel?.also {
        ProgressBar.show()
        GetDetailNotificationRequest(context, notificationModel, object : GetDetailNotificationRequest.Listener{
            override fun onSuccess(notificationModel: NotificationModel) {
                ProgressBar.hidden()
                onResponse(notificationModel)
            }
        })
    }

    // ------------------------------------------------------------------------------------------------
    // L I S T E N E R
    // ------------------------------------------------------------------------------------------------
    interface RequestListener {
        fun onSuccess()
    }
}
