/*
 * Shows the detail screen for one checkpoint and fills its image pager, notices, extra rows,
 * points, coupons and banners from a single CheckPointModel. transaction loads the model over the
 * network before the fragment is placed, so onViewCreated can build the views at once. After
 * recreation the model comes back from the saved Bundle and is fetched again before setupView
 * runs. Every detail fetch goes through getCheckPointDetailRequest, which swaps in the new model
 * but keeps joinFlag and rallyEndFlag from the old one. A photo the user picks is saved, confirmed
 * in a dialog, posted, and then shown on the first image page.
 */
package jp.co.norratro.furari.fragment.home

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.MapButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.customview.SearchButton
import jp.co.norratro.furari.customview.ShareButton
import jp.co.norratro.furari.customview.SwipePagerView
import jp.co.norratro.furari.customview.TabLayout
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.CouponDialog
import jp.co.norratro.furari.dialog.ScaleDialog
import jp.co.norratro.furari.okhttp.api.GetCheckPointDetailRequest
import jp.co.norratro.furari.okhttp.api.PostImagePathRequest
import jp.co.norratro.furari.okhttp.api.PostUseCouponRequest
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.system.AutoLink
import jp.co.norratro.furari.system.Banner
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.CheckpointDetailItemManager
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.Permission
import jp.co.norratro.furari.system.Transaction

/**
 * Screen state lives in fields rather than arguments. Only checkPointModel and historyFlag survive
 * recreation through onSaveInstanceState, so swipePagerPosi and showBannerFlag start again at 0
 * and true.
 */
class CheckPointDetailFragment : Fragment(R.layout.fragment_checkpoint_detail2) {
    /**
     * Replaced as a whole on each successful fetch, so a reference taken earlier, such as the
     * local copy in setupView, keeps pointing at the old object.
     */
    var checkPointModel = CheckPointModel()
    /**
     * Built anew on each setupView call from the current model and the current views.
     */
    var checkpointDetailItemManager: CheckpointDetailItemManager? = null
    /**
     * Set by transaction or restored in onCreate, and read only when it is handed to
     * CheckpointDetailItemManager.
     */
    private var historyFlag = false
    /**
     * The coupon page the user was on when tapping a coupon's use button. It is passed into the
     * rebuilt coupon layout so the pager can reopen at that page after the refresh.
     */
    private var swipePagerPosi = 0
    /**
     * Lets Banner.isShow run only on the first setupView of this instance; later refreshes, such
     * as after using a coupon, skip it.
     */
    private var showBannerFlag = true

    /**
     * Entry point used before the fragment is shown. If context is not an AppCompatActivity,
     * nothing is fetched or placed. Otherwise historyFlag is stored, the detail for the given
     * model's checkPointId is fetched, and the fragment is placed only after the response arrives.
     */
    fun transaction(
        context: Context?,
        groupFlag: String,
        cardType: String,
        historyFlag: Boolean,
        checkPointModel: CheckPointModel,
    ) {
        // On the cardType "0" path this indicator is shown again inside checkStackReplace for the
        // stamp card request.
        ProgressBar.show()

        (context as? AppCompatActivity)?.supportFragmentManager?.let { manager ->
            this.historyFlag = historyFlag
            // By the time this callback runs, getCheckPointDetailRequest has already replaced
            // this.checkPointModel with the fetched model.
            getCheckPointDetailRequest(
                onResponse = {
                    this.checkPointModel.apply {
                        // Here checkPointModel is the transaction parameter, which shadows the
                        // property. The caller's joinFlag and rallyEndFlag therefore override
                        // whatever getCheckPointDetailRequest copied onto the fetched model.
                        joinFlag = checkPointModel.joinFlag
                        rallyEndFlag = checkPointModel.rallyEndFlag
                    }

                    if (cardType == "") {
                        // An empty cardType replaces the current screen with this fragment
                        // directly. Any non-empty cardType goes through checkStackReplace.
                        Transaction.replace(manager, this, null)
                    } else {
                        checkStackReplace(
                            context = context,
                            manager = manager,
                            groupFlag = groupFlag,
                            cardType = cardType,
                        )
                    }
                    ProgressBar.hidden()
                },
                checkPointId = checkPointModel.checkPointId,
                context = context,
            )
        }
    }

    /**
     * For cardType "0" the stamp card list is requested first, and only after it succeeds are both
     * fragments passed to Transaction.stackReplace with the tag pair rally_detail and
     * stamp_card_list. Every other non-empty value does a plain replace. The name stamp_card_list
     * is the same one the certification callback pops back to.
     */
    private fun checkStackReplace(
        context: Context?,
        manager: FragmentManager,
        groupFlag: String,
        cardType: String,
    ) {
        if (cardType == "0") {
            val fragment = StampCardFragment()
            ProgressBar.show()
            // groupId is sent empty; the rally id comes from the model that transaction just
            // loaded.
            fragment.getStampCardListRequest(
                context = context,
                rallyId = checkPointModel.rallyId,
                groupId = "",
                groupFlag = groupFlag,
                listener =
                    object : StampCardFragment.RequestListener {
                        // Runs once the stamp card data is in, so the list is handed to the
                        // transaction only after its data has loaded.
                        override fun onSuccess() {
                            ProgressBar.hidden()
                            Transaction.stackReplace(
                                fragmentManager = manager,
                                stackFragment = fragment,
                                transactionFragment = this@CheckPointDetailFragment,
                                tag = Pair("rally_detail", "stamp_card_list"),
                            )
                        }
                    },
            )
        } else {
            Transaction.replace(manager, this, null)
        }
    }

    /**
     * Restores the model and historyFlag written in onSaveInstanceState; on a fresh start the
     * fields keep what transaction set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            BundleManager(savedInstanceState).run {
                checkPointModel = getCheckPointDetailItem()
                this@CheckPointDetailFragment.historyFlag = getHistoryFlag()
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the detail is fetched again for the saved checkPointId, and the views
        // are built on the UI thread only once the response arrives. Without saved state,
        // transaction has already loaded the model, so the views are built at once.
        if (savedInstanceState != null) {
            getCheckPointDetailRequest(
                onResponse = { activity?.runOnUiThread { setupView() } },
                checkPointId = checkPointModel.checkPointId,
                context = context,
            )
        } else {
            setupView()
        }
    }

    /**
     * Fills the whole screen from the current model and is called again after a coupon is used.
     * setupCheckpointDetailItemManager must run before swipeViewPagerTab, which reads the coupon
     * layout's visibility as the earlier steps left it. Returns the model captured at the start.
     */
    internal fun setupView(): CheckPointModel {
        val checkPointModel = this.checkPointModel

        // These floating buttons are hidden each time the detail is drawn.
        MapButton.hidden()
        QrScanButton.hidden()
        SearchButton.hidden()

        image()
        isShowPoint()
        // The two notice slots map to notice01 and notice02 through index 0 and 1.
        isShowNotice(notice = checkPointModel.notice01, posi = 0)
        isShowNotice(notice = checkPointModel.notice02, posi = 1)
        setupCheckpointDetailItemManager()
        // Index 0 selects the top group of row views and 1 the bottom group.
        isShowAddItem(addItem = checkPointModel.addTopItem, posi = 0)
        isShowAddItem(addItem = checkPointModel.addBottomItem, posi = 1)
        swipeViewPagerTab()

        // Only the first call shows banners, because the flag is cleared straight after.
        if (showBannerFlag) {
            Banner.isShow(bannerList = checkPointModel.bannerList, fragment = this)
        }
        showBannerFlag = false
        return checkPointModel
    }

    /**
     * Hands the manager the views for name, description, area, phone, URL, hours, holidays, stamp
     * condition, benefits, remarks, coupons and the camera button, and wires its callbacks back
     * into this fragment. onPicture goes through the upload confirmation. A coupon's use button
     * opens CouponDialog; on OK, PostUseCouponRequest runs, then the detail is fetched again and
     * setupView redraws the screen with the saved coupon page.
     */
    private fun setupCheckpointDetailItemManager() {
        // Sets the method button label from the current model; it is skipped while the fragment
        // has no activity.
        activity?.runOnUiThread { buttomName() }
        // requireView throws if the view is gone, so this must only run between onViewCreated and
        // onDestroyView, as setupView does.
        checkpointDetailItemManager =
            CheckpointDetailItemManager(
                checkpointModel = checkPointModel,
                fragmentManager = childFragmentManager,
                nameView = requireView().findViewById(R.id.checkpoint_detil_name),
                descriptionView = requireView().findViewById(R.id.checkpoint_detail_description),
                lineView = requireView().findViewById(R.id.checkpoint_detail_line),
                methodButtonSpace = null,
                methodButton = requireView().findViewById(R.id.checkpoint_detail_method_button),
                ereaLayout = requireView().findViewById(R.id.checkpoint_detail_erea_layout),
                telLayout = requireView().findViewById(R.id.checkpoint_detail_tel_layout),
                urlLayout = requireView().findViewById(R.id.checkpoint_detail_url_layout),
                timeLayout = requireView().findViewById(R.id.checkpoint_detail_time_layout),
                holidayLayout = requireView().findViewById(R.id.checkpoint_detail_holiday_layout),
                conditionLayout = requireView().findViewById(R.id.checkpoint_detail_stamp_condition_layout),
                benefitLayout = requireView().findViewById(R.id.checkpoint_detail_benefits_layout),
                remarkLayout = requireView().findViewById(R.id.checkpoint_detail_remarks_layout),
                couponLayout =
                    CheckpointDetailItemManager.CouponLayout(
                        frame = requireView().findViewById(R.id.checkpoint_detail_coupon_layout),
                        pager = requireView().findViewById(R.id.checkpoint_detail_coupon_pager),
                        posi = swipePagerPosi,
                    ),
                couponView = null,
                changeImageButton = requireView().findViewById(R.id.checkpoint_detail_camera_button),
                historyFlag = historyFlag,
                gpsPermissionCode = Permission.PERMISSION_REQUEST_CODE_GPS_CHECKPOINT_DETAIL,
                cameraPermissionCode = Permission.PERMISSION_REQUEST_CODE_CAMERA_CHECKPOINT_DETAIL,
                onCertification = {
                    activity?.runOnUiThread {
                        // A true result marks inprintStampFlag as "1" in the current model. Then
                        // the activity back stack is popped down to the entry named
                        // stamp_card_list; flag 0 keeps that entry itself.
                        if (it) checkPointModel.inprintStampFlag = "1"
                        activity?.supportFragmentManager?.popBackStack(
                            "stamp_card_list",
                            0,
                        )
                    }
                },
                onPicture = { bitmap, uri ->
                    postImagePathRequest(
                        bitmap = bitmap,
                        uri = uri,
                    )
                },
                onClickCouponUseButton = { posi, checkPointCouponModel ->
                    swipePagerPosi = posi
                    val couponDialog =
                        CouponDialog(
                            onClickOkButton = {
                                ProgressBar.show()
                                PostUseCouponRequest(
                                    onResponse = {
                                        getCheckPointDetailRequest(
                                            onResponse = {
                                                ProgressBar.hidden()
                                                activity?.runOnUiThread { setupView() }
                                            },
                                            checkPointId = checkPointModel.checkPointId,
                                            context = context,
                                        )
                                    },
                                    rallyId = checkPointModel.rallyId,
                                    checkpointId = checkPointModel.checkPointId,
                                    couponId = checkPointCouponModel.id,
                                    context = context,
                                )
                            },
                            model = checkPointCouponModel,
                        )
                    couponDialog.show(childFragmentManager, null)
                },
            )
    }

    /**
     * The coupon tab row shows only when there are two or more coupons and the coupon layout is
     * visible; for example, one coupon gives GONE.
     */
    private fun swipeViewPagerTab() {
        requireView().findViewById<TabLayout>(R.id.checkpoint_detail_coupon_pager_tab).apply {
            if (
                checkPointModel.couponList.size > 1 &&
                requireView().findViewById<View>(R.id.checkpoint_detail_coupon_layout).visibility == View.VISIBLE
            ) {
                // The mediator is linked to the ViewPager2 with id pager inside the
                // SwipePagerView. Its empty configure lambda leaves every tab without text or
                // icon.
                TabLayoutMediator(
                    requireView().findViewById(R.id.checkpoint_detail_coupon_pager_tab),
                    requireView().findViewById<SwipePagerView>(R.id.checkpoint_detail_coupon_pager)
                        .findViewById<ViewPager2>(R.id.pager),
                ) { _, _ -> }.attach()
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Builds the image pager and its tab row from the current model. It is called again after a
     * photo upload so the pages reload with the new imagePath. Returns the model it used.
     */
    internal fun image(): CheckPointModel {
        val checkPointModel = this.checkPointModel
        imagePager(fragment = this, checkPointModel = checkPointModel)
        isShowImageTabLayout(checkPointModel = checkPointModel, fragment = this)
        return checkPointModel
    }

    private fun isShowImageTabLayout(
        checkPointModel: CheckPointModel,
        fragment: CheckPointDetailFragment,
    ) {
        // imageCount "" or "1" hides the tab strip with INVISIBLE, which keeps its space, while
        // "3" shows it and links the tabs to the pager. Any other non-numeric value throws
        // NumberFormatException, as in ImageAdapter.getItemCount.
        if (checkPointModel.imageCount.isEmpty() || Integer.parseInt(checkPointModel.imageCount) <= 1) {
            fragment.requireView().findViewById<FrameLayout>(R.id.checkpoint_detail_tab_layout).visibility =
                View.INVISIBLE
        } else {
            fragment.requireView().findViewById<FrameLayout>(R.id.checkpoint_detail_tab_layout).visibility =
                View.VISIBLE

            TabLayoutMediator(
                fragment.requireView().findViewById(R.id.checkpoint_detail_tab),
                fragment.requireView().findViewById(R.id.checkpoint_detail_view_pager),
            ) { _, _ -> }.attach()
        }
    }

    /**
     * A new ImageAdapter is set on each call, so the pages are created again from the model passed
     * in. Nothing is set if the fragment has no activity.
     */
    private fun imagePager(
        fragment: CheckPointDetailFragment,
        checkPointModel: CheckPointModel,
    ): ViewPager2 =
        fragment.requireView().findViewById<ViewPager2>(R.id.checkpoint_detail_view_pager).apply {
            fragment.activity?.let {
                orientation = ViewPager2.ORIENTATION_HORIZONTAL
                adapter = ImageAdapter(it, checkPointModel)
            }
        }

    /**
     * inprintStampFlag "1" with explanation.button.first true gives text257. "1" with it false
     * gives text216. Any other flag value gives text159.
     */
    fun buttomName() {
        requireView().findViewById<TextView>(R.id.checkpoint_detail_method_button_text).text =
            if (checkPointModel.inprintStampFlag == "1" && checkPointModel.explanation.button.first) {
                getString(R.string.text257)
            } else if (checkPointModel.inprintStampFlag == "1") {
                getString(R.string.text216)
            } else {
                getString(R.string.text159)
            }
    }

    /**
     * notice is read as title (first), body (second) and link (third). posi picks slot 0 or 1 from
     * the parallel view lists; any other value throws IndexOutOfBoundsException. Body and link
     * must be set before the layout step, because that step decides from their visibility.
     */
    private fun isShowNotice(
        notice: Triple<String, String, String>,
        posi: Int,
    ) {
        val noticeBody =
            listOf<TextView>(
                requireView().findViewById(R.id.checkpoint_detail_notice_body_01),
                requireView().findViewById(R.id.checkpoint_detail_notice_body_02),
            )
        val noticeUrl =
            listOf<TextView>(
                requireView().findViewById(R.id.checkpoint_detail_notice_url_01),
                requireView().findViewById(R.id.checkpoint_detail_notice_url_02),
            )

        val noticeTitle =
            listOf<TextView>(
                requireView().findViewById(R.id.checkpoint_detail_notice_title_01),
                requireView().findViewById(R.id.checkpoint_detail_notice_title_02),
            )

        val noticeTitleLayout =
            listOf<LinearLayout>(
                requireView().findViewById(R.id.checkpoint_detail_notice_layout_01),
                requireView().findViewById(R.id.checkpoint_detail_notice_layout_02),
            )

        isShowNoticeBody(noticeBody[posi], notice)
        isShowNoticeUrl(noticeUrl[posi], notice, this)
        isShowNoticeLayout(
            noticeTitleLayout,
            posi,
            noticeBody,
            noticeUrl,
            noticeTitle,
            notice,
        )
    }

    private fun isShowNoticeBody(
        body: TextView,
        notice: Triple<String, String, String>,
    ) {
        if (notice.second.isNotEmpty()) {
            body.text = notice.second
            body.visibility = View.VISIBLE
        } else {
            body.visibility = View.GONE
        }
    }

    private fun isShowNoticeUrl(
        url: TextView,
        notice: Triple<String, String, String>,
        fragment: CheckPointDetailFragment,
    ) {
        // The link text is wrapped in u tags for Html().set so it shows underlined, and a tap
        // opens the raw notice.third through Transaction.web.
        if (notice.third.isNotEmpty()) {
            url.text = Html().set("<u>" + notice.third + "</u>")
            url.visibility = View.VISIBLE

            url.setOnClickListener {
                Transaction.web(fragment.activity, notice.third)
            }
        } else {
            url.visibility = View.GONE
        }
    }

    /**
     * Called only from isShowNoticeLayout when the slot is shown, so a hidden slot keeps whatever
     * title text it had.
     */
    private fun isShowNoticeTitle(
        title: TextView,
        notice: Triple<String, String, String>,
    ) {
        if (notice.first.isNotEmpty()) {
            title.text = notice.first
            title.visibility = View.VISIBLE
        } else {
            title.visibility = View.GONE
        }
    }

    /**
     * The slot shows when its body or link is visible; a title alone is not enough. For example,
     * Triple("Info", "", "") hides the whole slot, and only in the shown case is the title filled.
     */
    private fun isShowNoticeLayout(
        titleLayout: List<LinearLayout>,
        noticePosition: Int,
        body: List<TextView>,
        url: List<TextView>,
        title: List<TextView>,
        notice: Triple<String, String, String>,
    ) {
        titleLayout[noticePosition].visibility =
            if (body[noticePosition].visibility == View.VISIBLE || url[noticePosition].visibility == View.VISIBLE) {
                isShowNoticeTitle(title = title[noticePosition], notice = notice)
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * Each group has five rows, and entry i of addItem fills row i, with first as the title and
     * second as the body. Rows past the end of addItem are left untouched. More than five entries
     * throw IndexOutOfBoundsException at list[index].
     */
    private fun isShowAddItem(
        addItem: List<Pair<String, String>>,
        posi: Int,
    ) {
        val addTop =
            listOf(
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_top_layout_01),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_title_01),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_body_01),
                ),
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_top_layout_02),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_title_02),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_body_02),
                ),
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_top_layout_03),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_title_03),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_body_03),
                ),
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_top_layout_04),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_title_04),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_body_04),
                ),
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_top_layout_05),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_title_05),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_top_body_05),
                ),
            )

        val addBottom =
            listOf(
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_bottom_layout_01),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_title_01),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_body_01),
                ),
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_bottom_layout_02),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_title_02),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_body_02),
                ),
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_bottom_layout_03),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_title_03),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_body_03),
                ),
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_bottom_layout_04),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_title_04),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_body_04),
                ),
                Triple(
                    requireView().findViewById<LinearLayout>(R.id.checkpoint_detail_add_bottom_layout_05),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_title_05),
                    requireView().findViewById<TextView>(R.id.checkpoint_detail_add_bottom_body_05),
                ),
            )

        val list = if (posi == 0) addTop else addBottom

        // forEachIndexed only supplies the index; the row helpers read the entry again from
        // addItem by that index.
        addItem.forEachIndexed { index, _ ->
            isShowAddItemRow(
                addItem = list[index],
                pair = addItem,
                posi = index,
            )
        }
    }

    /**
     * An empty title becomes INVISIBLE rather than GONE, so the row keeps its layout when only the
     * body is set.
     */
    private fun isShowAddItemTitle(
        pair: List<Pair<String, String>>,
        posi: Int,
        addItem: Triple<LinearLayout, TextView, TextView>,
    ) {
        if (pair[posi].first.isNotEmpty()) {
            addItem.second.text = pair[posi].first
            addItem.second.visibility = View.VISIBLE
        } else {
            addItem.second.visibility = View.INVISIBLE
        }
    }

    /**
     * The body goes through AutoLink.isLink with its TextView; an empty body is made INVISIBLE,
     * like the title.
     */
    private fun isShowAddItemBody(
        pair: List<Pair<String, String>>,
        posi: Int,
        addItem: Triple<LinearLayout, TextView, TextView>,
    ) {
        pair[posi].run {
            if (second.isNotEmpty()) {
                AutoLink.isLink(addItem.third, second)
                addItem.third.visibility = View.VISIBLE
            } else {
                addItem.third.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Hides the row only when both title and body are empty. For example, ("", "x") keeps the row
     * with an invisible title and a visible body.
     */
    private fun isShowAddItemLayout(
        addItem: Triple<LinearLayout, TextView, TextView>,
        pair: List<Pair<String, String>>,
        posi: Int,
    ) {
        pair[posi].run {
            addItem.first.visibility =
                if (first.isNotEmpty() || second.isNotEmpty())
                    View.VISIBLE
                else
                    View.GONE
        }
    }

    private fun isShowAddItemRow(
        addItem: Triple<LinearLayout, TextView, TextView>,
        pair: List<Pair<String, String>>,
        posi: Int,
    ) {
        isShowAddItemTitle(pair = pair, posi = posi, addItem = addItem)
        isShowAddItemBody(pair = pair, posi = posi, addItem = addItem)
        isShowAddItemLayout(addItem = addItem, pair = pair, posi = posi)
    }

    /**
     * The point line shows only when pointSystemFlag is set. For example, point "10" and pointUnit
     * "pt" give text269 followed by ": 10pt".
     */
    private fun isShowPoint() {
        if (checkPointModel.pointSystemFlag) {
            requireView().findViewById<TextView>(R.id.checkpoint_detail_point).text =
                getString(R.string.text269) + ": " + checkPointModel.point + checkPointModel.pointUnit
            requireView().findViewById<TextView>(R.id.checkpoint_detail_point).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.checkpoint_detail_point).visibility = View.GONE
        }
    }

    /**
     * Pager adapter for the checkpoint images, bound to the activity. Every page gets the same
     * model and differs only by position.
     */
    class ImageAdapter(
        fragmentActivity: FragmentActivity,
        private val checkPointModel: CheckPointModel,
    ) : FragmentStateAdapter(fragmentActivity) {
        /**
         * imageCount is parsed as an integer on every call. An empty count gives no pages; any
         * other non-numeric count throws NumberFormatException.
         */
        override fun getItemCount(): Int =
            if (checkPointModel.imageCount.isEmpty()) 0 else Integer.parseInt(checkPointModel.imageCount)

        /**
         * Position and model are handed over with set() instead of fragment arguments. After
         * recreation a page therefore relies on its own onSaveInstanceState to get them back.
         */
        override fun createFragment(position: Int): Fragment {
            return CheckpointDetailImageFragmet().apply {
                set(
                    posi = position,
                    model = checkPointModel,
                )
            }
        }
    }

    /**
     * One image page. Page 0 shows imageUrlLeft, or the user's saved photo when imagePath names
     * one, and registers the share button; any later page shows imageUrlRight.
     */
    class CheckpointDetailImageFragmet : Fragment(R.layout.item_checkpoint_detail_image) {
        /**
         * Set through set() before display and restored in onCreate after recreation.
         */
        private var posi = 0
        private var model = CheckPointModel()

        fun set(
            posi: Int,
            model: CheckPointModel,
        ) {
            this.posi = posi
            this.model = model
        }

        /**
         * Restores what onSaveInstanceState stored; without saved state the values from set()
         * remain.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            savedInstanceState?.let {
                BundleManager(it).run {
                    model = getCheckPointDetailImage()
                    posi = getCheckPointDetailImagePosi()
                }
            }
        }

        override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?,
        ) {
            super.onViewCreated(view, savedInstanceState)
            setup()
        }

        private fun setup() {
            model.apply {
                // "" and the text "null" both count as no saved photo; "null" is what Kotlin
                // produces for toString() on a null reference.
                val folderImageFlag = imagePath == "" || imagePath == "null"

                // From here on, imagePath means this local URL and timestamp pair, which shadows
                // the model's imagePath read just above.
                val imagePath =
                    if (posi == 0)
                        imageUrlLeft to imageUrlLeftTimeStamp
                    else
                        imageUrlRight to imageUrlRightTimeStamp

                // Only the first page can show the locally saved photo
                showImage(
                    fragmet = this@CheckpointDetailImageFragmet,
                    imagePath = imagePath,
                    bitmap =
                        if (posi == 0 && folderImageFlag || posi > 0)
                            null
                        else
                            folderImage(model = this, fragmet = this@CheckpointDetailImageFragmet),
                )

                // Only page 0 registers the share button with its image view; the detail fragment
                // hides the button in onDestroyView.
                if (posi == 0) {
                    ShareButton.show(
                        id = checkPointId,
                        imageView = requireView().findViewById(R.id.checkpoint_detail_image),
                    )
                }
            }
        }

        /**
         * A locally decoded bitmap is drawn directly. Otherwise Glide loads the URL that
         * ImageManager.discriminationUrl builds from the URL and timestamp. A tap opens
         * ScaleDialog with the same URL, timestamp and bitmap, so the enlarged view matches the
         * page.
         */
        private fun showImage(
            fragmet: CheckpointDetailImageFragmet,
            imagePath: Pair<String, String>,
            bitmap: Bitmap?,
        ) {
            fragmet.requireView().findViewById<RatioImageView>(R.id.checkpoint_detail_image).apply {
                if (bitmap != null) {
                    setImageBitmap(bitmap)
                } else {
                    Glide.with(context)
                        .load(
                            ImageManager.discriminationUrl(
                                context = context,
                                url = imagePath.first,
                                imageTimeStamp = imagePath.second,
                            ),
                        ).into(this)
                }

                setOnClickListener {
                    val scaleDialog =
                        ScaleDialog(
                            imageUrl = imagePath.first,
                            imageTimeStamp = imagePath.second,
                            paddingFlag = true,
                            popupMessage = "",
                            resetMessage = "",
                            listener = null,
                            checkpointDetailImage = bitmap,
                        )
                    scaleDialog.show(fragmet.childFragmentManager, null)
                }
            }
        }

        /**
         * Opens model.imagePath through the content resolver and decodes it. runCatching turns any
         * exception, such as a malformed or missing uri, into null, and a null result makes
         * showImage fall back to the remote URL.
         */
        private fun folderImage(
            model: CheckPointModel,
            fragmet: CheckpointDetailImageFragmet,
        ): Bitmap? =
            runCatching {
                Uri.parse(model.imagePath).run {
                    BitmapFactory.decodeStream(
                        fragmet.activity?.contentResolver?.openInputStream(this),
                    )
                }
            }.getOrNull()

        /**
         * Saves the page model and position that onCreate reads back.
         */
        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            BundleManager(outState).run {
                saveCheckPointDetailImage(model)
                saveCheckPointDetailImagePosi(posi)
            }
        }
    }

    /**
     * Handles the Intent from picking a photo; without data nothing happens. On API 30 and above,
     * after a 1000 ms Handler delay, the bitmap is copied through saveFolder and that new uri is
     * posted. Below 30, the picked uri string is posted as is.
     */
    fun setImage(data: Intent?) {
        val uri = data?.data ?: return

        val inputStream = activity?.contentResolver?.openInputStream(uri)
        val bitmap = BitmapFactory.decodeStream(inputStream)

        if (Build.VERSION.SDK_INT >= 30) {
            ProgressBar.show()
            // If the bitmap failed to decode, "" is posted and the confirmation dialog uses
            // text232 instead of text231.
            Handler().postDelayed({ postImagePathRequest(bitmap, if (bitmap != null) saveFolder(bitmap) else "") }, 1000)
        } else {
            val uriToString = uri.toString()
            postImagePathRequest(bitmap, uriToString)
        }
    }

    // Android 10+ stores the image through MediaStore, older versions write it to a folder on external storage
    private fun saveFolder(bitmap: Bitmap): String {
        // Returns the stored image's uri as a string; the file name is the current time formatted
        // with Locale.JAPAN as yyyy-MM-dd-HH-mm-ss.png.
        val folder: Uri?
        val contentResolver: ContentResolver? = context?.getContentResolver()
        val calender = System.currentTimeMillis()
        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.JAPAN).format(calender) + ".png"

        // On API 29 and above a row is inserted under DCIM/Camera first, and the PNG is then
        // written into its output stream. An absent resolver or a null insert result returns "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

            val values =
                ContentValues().apply {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera")
                    put(MediaStore.MediaColumns.DISPLAY_NAME, simpleDateFormat)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                }

            if (contentResolver != null) {
                val item = contentResolver.insert(uri, values)
                if (item != null) {
                    // use closes the stream after writing. The uri string is returned even when no
                    // output stream could be opened.
                    return contentResolver.openOutputStream(item).use { output ->
                        if (output != null) {
                            // Quality 100 has no effect for PNG, which is lossless.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                        }
                        item.toString()
                    }
                }
            }
            return ""
        } else {
            // Below API 29 the PNG is written to a furari folder under the external storage root,
            // which is created with mkdir if missing. The file is then registered in MediaStore
            // with its path in DATA.
            val imagePath = Environment.getExternalStorageDirectory().path + "/furari/"

            File(imagePath).run {
                if (!exists()) mkdir()

                val filePath = absolutePath + "/" + simpleDateFormat
                val file = FileOutputStream(filePath)

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file)
                file.flush()
                file.close()

                val values =
                    ContentValues().apply {
                        put(MediaStore.Images.Media.TITLE, simpleDateFormat)
                        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        put(MediaStore.Images.Media.DATA, filePath)
                    }

                folder = contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        }
        // A null folder becomes the string "null", which the image page treats as no saved photo.
        return folder.toString()
    }

    /**
     * Asks for confirmation before posting uri as the checkpoint's image path. On approval, the
     * response stores uri in imagePath, rebuilds the image pager so page 0 decodes the new photo,
     * and registers the share button again with the image view. Cancelling hides the progress
     * indicator left showing by setImage.
     */
    private fun postImagePathRequest(
        bitmap: Bitmap?,
        uri: String,
    ) {
        ConfirmDialog(
            locationDifferentImageShowFlag = false,
            bodyText = getString(if (bitmap == null) R.string.text232 else R.string.text231),
            okButtonText = getString(R.string.text122),
            closseButtonText = getString(R.string.text60),
            listener =
                object : ConfirmDialog.Listener {
                    override fun onApproval(contents: String) {
                        ProgressBar.show()
                        PostImagePathRequest(
                            onRespose = {
                                activity?.runOnUiThread {
                                    checkPointModel.imagePath = uri
                                    image()

                                    ShareButton.show(
                                        id = checkPointModel.checkPointId,
                                        imageView = requireView().findViewById(R.id.checkpoint_detail_image),
                                    )
                                    ProgressBar.hidden()
                                }
                            },
                            checkpointId = checkPointModel.checkPointId,
                            path = uri,
                            context = context,
                        )
                    }

                    override fun onCancel() {
                        ProgressBar.hidden()
                    }
                },
        ).show(childFragmentManager, null)
    }

    /**
     * Fetches the detail for checkPointId and copies joinFlag and rallyEndFlag from the current
     * model onto the response before replacing checkPointModel, so these two values carry from
     * model to model. onResponse runs after the swap, and callers that touch views wrap their work
     * in runOnUiThread. Returns the request object.
     */
    internal fun getCheckPointDetailRequest(
        onResponse: () -> Unit,
        checkPointId: String,
        context: Context?,
    ) = GetCheckPointDetailRequest(
        onResponse = {
            it.apply {
                joinFlag = checkPointModel.joinFlag
                rallyEndFlag = checkPointModel.rallyEndFlag
            }.run {
                checkPointModel = this
                onResponse()
            }
        },
        checkpointId = checkPointId,
        context = context,
    )

    /**
     * The share button is registered by the first image page, so it is hidden together with this
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        ShareButton.hidden()
    }

    /**
     * Writes the two values onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        BundleManager(outState).run {
            saveHistoryFlag(historyFlag)
            saveCheckPointDetailItem(checkPointModel)
        }
    }
}
