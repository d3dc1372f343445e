/*
 * Shows a rally's detail: the main image, name, period, benefits, text sections, a notice, and a
 * stamp card button whose icon and action come from the rally's status code. All methods read and
 * replace the companion rallyDetailHandle, so transaction() and each later detail fetch store the
 * handle first, and setupView then renders from it. Joining goes through a confirm dialog, or
 * through a privacy policy, a join form or an SMS web page. JoinRequest is followed by a top list
 * refresh, after which the button switches to the participated state and leads to a stamp or point
 * card. relordFlag makes the next onResume fetch the detail again after returning from a web page,
 * and the companion flags trigger one-shot actions inside setupView.
 */
package jp.co.norratro.furari.fragment.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.MasterRallyButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.customview.SearchButton
import jp.co.norratro.furari.dialog.BenefitDialog
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.PrivacyPolicyDialog
import jp.co.norratro.furari.handle.RallyDetailHandle
import jp.co.norratro.furari.map.MapFragment
import jp.co.norratro.furari.okhttp.api.GetRallyDetailRequest
import jp.co.norratro.furari.okhttp.api.JoinRequest
import jp.co.norratro.furari.okhttp.api.PostPrivacyPolicyRequest
import jp.co.norratro.furari.recyclerview.adapter.RallyDetailBenefitsRecyclerAdapter
import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel
import jp.co.norratro.furari.system.AutoLink
import jp.co.norratro.furari.system.Banner
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device

import kotlin.Pair
import kotlin.jvm.internal.Ref

/**
 * Status codes found in handle.totalFlag, each picking one branch in setupStampCardButton. "0"
 * shows the schedule icon and is not clickable. "1" joins after a confirm dialog. "2" joins
 * through a privacy policy, form or SMS check. "50" means already joined. "99" means the rally
 * cannot be joined. "100" means it has ended.
 */
private const val STAMP_CARD_BUTTON_PLAN = "0"
private const val STAMP_CARD_BUTTON_NO_PREREQUISITES = "1"
private const val STAMP_CARD_BUTTON_PREREQUISITES = "2"
/**
 * Also used by the check point button: "50" maps to true, "100" maps to null, and every other code
 * maps to false when opening the map.
 */
private const val STAMP_CARD_BUTTON_PARTICIPATED = "50"
private const val STAMP_CARD_BUTTON_CANNOT_PARTICIPATE = "99"
private const val STAMP_CARD_BUTTON_END = "100"

class RallyDetailFragment: Fragment(R.layout.fragment_rally_detail) {

    companion object{
        /**
         * When true, the next setupView simulates one tap on the stamp card button and then resets
         * this to false.
         */
        var showDialogFlag: Boolean = false
        /**
         * The single rally state shared by every instance. Each detail fetch replaces it entirely,
         * so any value that must survive a fetch, such as historyFlag, has to be copied across by
         * hand.
         */
        var rallyDetailHandle: RallyDetailHandle = RallyDetailHandle()
        /**
         * When true, setupView shows the rally banners once and then clears this. It is set back
         * to true before leaving the screen, so the banners show again on return.
         */
        var showBannerFlag: Boolean = true
    }

    /**
     * Set before a join form or SMS page is opened. The next onResume clears it and fetches the
     * detail and top list once.
     */
    private var relordFlag = false

    /**
     * With a null context nothing happens and null is returned. Otherwise the detail is fetched,
     * historyFlag is stored on the new handle, the handle is published to the companion, and the
     * fragment replaces the current one under the tag "rally_detail".
     */
    fun transaction(context: Context?, rallyId: String, historyFlag: Boolean = false): Context? {
        return context?.apply {
            ProgressBar.show()
            GetRallyDetailRequest(this, rallyId, object: GetRallyDetailRequest.Listener {
                override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                    rallyDetailHandle.historyFlag = historyFlag
                    RallyDetailFragment.rallyDetailHandle = rallyDetailHandle
                    ProgressBar.hidden()
                    (this@apply as? AppCompatActivity)?.apply {
                        supportFragmentManager?.apply {
                            Transaction.replace(this, this@RallyDetailFragment, "rally_detail")
                        }
                    }
                }
            })
        }
    }

    /**
     * Writes the saved id and history flag into the shared handle, so the fetch in onViewCreated
     * knows which rally to load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.apply {
            val bundle = BundleManager(this)
            rallyDetailHandle.rallyId = bundle.getRallyId()
            rallyDetailHandle.historyFlag = bundle.getHistoryFlag()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProgressBar.show()
        // Clears the map's selected check point each time this view is created.
        MapFragment.checkPointModel = null
        if (savedInstanceState == null) {
            setupView()
        }else{
            ProgressBar.show()
            GetRallyDetailRequest(context, rallyDetailHandle.rallyId, object: GetRallyDetailRequest.Listener {
                override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                    activity?.runOnUiThread {
                        // The freshly fetched handle does not carry the saved history flag, so the
                        // flag is copied from the handle restored in onCreate before that handle
                        // is replaced.
                        rallyDetailHandle.historyFlag = RallyDetailFragment.rallyDetailHandle.historyFlag
                        RallyDetailFragment.rallyDetailHandle = rallyDetailHandle
                        // Renders only while this fragment still has a view containing the image.
                        // If the view has gone, the lookup yields null and nothing is drawn.
                        if (this@RallyDetailFragment.view?.findViewById<RatioImageView?>(R.id.rally_detail_image) != null) setupView()
                        ProgressBar.hidden()
                    }
                }
            })
        }
        ProgressBar.hidden()
    }

    override fun onPause() {
        super.onPause()
        // The master rally button is hidden while paused and shown again in onResume for master or
        // child rallies.
        MasterRallyButton.hidden()
    }

    override fun onResume() {
        super.onResume()
        SearchButton.hidden()
        if (rallyDetailHandle.masterRallyFlag || rallyDetailHandle.childRallyFlag) {
            showMasterRallyButton()
        }
        // The flag is cleared before the request, so a second resume does not fetch again.
        // Rendering waits for both the detail and the top list to arrive.
        if (relordFlag) {
            ProgressBar.show()
            relordFlag = false
            GetRallyDetailRequest(context, rallyDetailHandle.rallyId, object: GetRallyDetailRequest.Listener {
                override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                    TopFragment.getTopListRequest(context, object : TopFragment.ListRequestListener {
                        override fun onSuccess() {
                            activity?.runOnUiThread {
                                RallyDetailFragment.rallyDetailHandle = rallyDetailHandle
                                setupView()
                                ProgressBar.hidden()
                            }
                        }
                    })
                }
            })


        }
    }

    /**
     * Renders the current shared handle and returns it. When autoJoinFlag is true, joining starts
     * right after rendering.
     */
    fun setupView(autoJoinFlag: Boolean = false): RallyDetailHandle {

        val handle = rallyDetailHandle
        context?.apply {
            Glide.with(this)
                .load(
                    ImageManager.discriminationUrl(
                        this, handle.rallyMainImage, handle.rallyMainImageStampTime
                    )
                )
                .into(requireView().findViewById<RatioImageView>(R.id.rally_detail_image))
        }

        requireView().findViewById<TextView>(R.id.rally_detail_name).text = handle.rallyName
        requireView().findViewById<TextView>(R.id.rally_detail_peliod).text = getString(R.string.text120, handle.rallyPeriod)
        setupStampCardButton(handle.smsFlag, handle.totalFlag)
        // Master rallies get the coupon icon on the check point button; all other rallies get the
        // check point icon.
        val src = if (handle.masterRallyFlag) R.drawable.ic_button_coupon else R.drawable.ic_button_checkpoint
        requireView().findViewById<ImageView>(R.id.rally_detail_button_checkpoint_image).setImageResource(src)
        requireView().findViewById<FrameLayout>(R.id.rally_detail_button_checkpoint).setOnClickListener {
            // Example: totalFlag "50" opens the map with true, "100" with null, and "1" with
            // false.
            val totalFlag = when (handle.totalFlag) {
                STAMP_CARD_BUTTON_END -> null
                STAMP_CARD_BUTTON_PARTICIPATED -> true
                else    -> false
            }
            showBannerFlag = true
            MapFragment.historyFlag = handle.historyFlag
            MapFragment().transaction(context, handle.rallyId, handle.groupFlag, handle.cardType,totalFlag)
        }

        val listBenefits = requireView().findViewById<RecyclerView>(R.id.rally_detail_list_benefits)
        // An empty benefits list hides the row. Otherwise it becomes a horizontal list, and
        // tapping an item opens that benefit in BenefitDialog.
        if (handle.rallyBenefitsList.size == 0) listBenefits.visibility = View.GONE else {
            listBenefits.visibility = View.VISIBLE
            listBenefits.layoutManager = LinearLayoutManager(listBenefits.context, LinearLayoutManager.HORIZONTAL, false)
            listBenefits.adapter = RallyDetailBenefitsRecyclerAdapter(handle.rallyBenefitsList, object: RallyDetailBenefitsRecyclerAdapter.Listener {
                override fun onClickItem(rallyDetailBenefitsModel: RallyDetailBenefitsModel) {
                    BenefitDialog(rallyDetailBenefitsModel, false).show(childFragmentManager, null)

                }
            })
        }

        // This list is parallel to strTextList: index p in one matches index p in the other, so
        // both must keep the same order.
        val layoutList = mutableListOf(
            requireView().findViewById<LinearLayout>(R.id.rally_detail_master_rally_layout),
            requireView().findViewById<LinearLayout>(R.id.rally_detail_condition_layout),
            requireView().findViewById<LinearLayout>(R.id.rally_detail_area_layout),
            requireView().findViewById<LinearLayout>(R.id.rally_detail_description_layout),
            requireView().findViewById<LinearLayout>(R.id.rally_detail_tel_layout),
            requireView().findViewById<LinearLayout>(R.id.rally_detail_url_layout),
            requireView().findViewById<LinearLayout>(R.id.rally_detail_remarks_layout)
        )

        val strTextList: MutableList<String> = mutableListOf(
            handle.masterRallyDescription,
            handle.rallyParticipationCondition,
            handle.rallyArea,
            handle.rallyDescription,
            handle.rallyTel,
            handle.rallyUrl,
            handle.rallyRemarks
        )

        for (p in layoutList.indices) {

            // A section is hidden when its text is empty or the literal string "null".
            val emptyFlag = strTextList[p] == "" || strTextList[p] == "null"

            if (emptyFlag) {
                layoutList[p].visibility = View.GONE
            }else{
                layoutList[p].visibility = View.VISIBLE
                // View.findViewById returns the view itself when its own id matches, so these
                // comparisons ask whether the section is the tel layout or the URL layout.
                // Example: for the tel layout, findViewById(tel id) returns the layout itself, so
                // autoLinkFlag becomes false.
                val autoLinkFlag = layoutList[p] != layoutList[p].findViewById<LinearLayout>(R.id.rally_detail_tel_layout)
                        && layoutList[p] != layoutList[p].findViewById<LinearLayout>(R.id.rally_detail_url_layout)

                if (autoLinkFlag) {
                    // Description and remarks go through AutoLink.isLink; master rally, condition
                    // and area get plain text.
                    if (layoutList[p] == layoutList[p].findViewById<LinearLayout>(R.id.rally_detail_description_layout)
                        || layoutList[p] == layoutList[p].findViewById<LinearLayout>(R.id.rally_detail_remarks_layout)
                    ) {
                        // Each section's value TextView is its child at index 2. The safe cast
                        // skips it if that child is not a TextView.
                        val textView = layoutList[p].getChildAt(2) as? TextView
                        AutoLink.isLink(textView, strTextList[p])

                    } else {
                        val textView = layoutList[p].getChildAt(2) as? TextView
                        textView?.text = strTextList[p]
                    }
                } else {
                    // Tel and URL values are shown underlined. A tap on the tel section opens the
                    // dialer with a tel: URI without placing the call, and a tap on the URL
                    // section opens the page through Transaction.web.
                    val textView = layoutList[p].getChildAt(2) as? TextView
                    textView?.text = Html().set("<u>${strTextList[p]}</u>")
                    layoutList[p].setOnClickListener {
                        if (layoutList[p] == layoutList[p].findViewById<LinearLayout>(R.id.rally_detail_tel_layout)) {
                            startActivity(Intent(Intent.ACTION_DIAL,  Uri.parse("tel:${strTextList[p]}")))
                        }else if (layoutList[p] == layoutList[p].findViewById<LinearLayout>(R.id.rally_detail_url_layout)) {
                            Transaction.web(activity as Activity, strTextList[p])
                        }
                    }
                }
            }
        }

        if (showBannerFlag) Banner.isShow(handle.bannerList, this)
        showBannerFlag = false

        if (showDialogFlag) {
            // Runs the stamp card button's listener as if it had been tapped, then clears the flag
            // so this happens only once.
            requireView().findViewById<FrameLayout>(R.id.rally_detail_button_stamp_card).performClick()
            showDialogFlag = false
        }

        isShowNotice(handle.notice)

        if (autoJoinFlag) setupJoin()

        // A pending transitionId is consumed here and then leads straight to the check point map.
        if (TopFragment.transitionId.isNotEmpty()) {
            TopFragment.transitionId = ""
            requireView().findViewById<FrameLayout>(R.id.rally_detail_button_checkpoint).performClick()
        }

        return handle
    }

    /**
     * Sets the stamp card button's icon and action from totalFlag, or the history card when
     * historyFlag is set, and returns the button. The work runs through runOnUiThread, so when it
     * is called off the main thread the returned layout may not be updated yet.
     */
    fun setupStampCardButton(smsFlag: String, totalFlag: String): FrameLayout {
        val layout = requireView().findViewById<FrameLayout>(R.id.rally_detail_button_stamp_card)
        // Shared with requestRallyDetail, so the consent callback can pass its auto-join decision
        // on to setupView.
        val autoJoinFlag = Ref.BooleanRef()
        // The QR button is hidden first; only the "50" branch shows it again, through
        // qrScanButton.
        QrScanButton.hidden()
        activity?.runOnUiThread {
            // In history mode the button always opens HistoryCardFragment, whatever the status
            // code, and the handle's totalFlag is left unchanged.
            if (rallyDetailHandle.historyFlag) {
                layout.findViewById<ImageView>(R.id.rally_detail_button_stamp_card_image).setImageResource(
                    R.drawable.ic_stamp_history
                )
                layout.setOnClickListener {
                    HistoryCardFragment().transaction(layout.context, rallyDetailHandle)
                }
            } else {
                // Keeps the shared handle in step with the button shown. setupJoin uses this to
                // mark the rally as joined.
                rallyDetailHandle.totalFlag = totalFlag
                when (totalFlag) {
                    STAMP_CARD_BUTTON_PLAN -> {
                        layout.findViewById<ImageView>(R.id.rally_detail_button_stamp_card_image).setImageResource(
                            R.drawable.ic_schedule
                        )
                        layout.isClickable = false
                    }

                    STAMP_CARD_BUTTON_NO_PREREQUISITES -> {
                        layout.findViewById<ImageView>(R.id.rally_detail_button_stamp_card_image).setImageResource(
                            R.drawable.ic_button_join
                        )
                        // Code "1" asks for confirmation with text66, and approval calls
                        // setupJoin.
                        layout.setOnClickListener {
                            setupJoinDialog(getString(R.string.text66))
                        }
                    }
                    STAMP_CARD_BUTTON_PREREQUISITES -> {
                        layout.findViewById<ImageView>(R.id.rally_detail_button_stamp_card_image).setImageResource(
                            R.drawable.ic_button_join
                        )
                        layout.setOnClickListener {
                          // "1" means the policy must be accepted first. After the consent is
                          // posted, the detail is fetched again, and joining runs right away only
                          // when there is no join form URL and no SMS check is needed.
                          if (rallyDetailHandle.privacyPolicyFlag == "1") {
                                PrivacyPolicyDialog(rallyDetailHandle.privacyPolicy, object: PrivacyPolicyDialog.Listener{
                                    override fun onConsent() {
                                       ProgressBar.show()
                                       PostPrivacyPolicyRequest(layout.context, rallyDetailHandle.rallyId, object : PostPrivacyPolicyRequest.Listener{
                                            override fun onSuccess() {
                                                // Example: with formUrl "" and smsFlag "0" this is
                                                // true, so the re-rendered view joins at once. With
                                                // a form URL or SMS needed, the view is only
                                                // refreshed.
                                                autoJoinFlag.element = rallyDetailHandle.formUrl.isEmpty() && smsFlag != "1"
                                                requestRallyDetail(layout, this@RallyDetailFragment, autoJoinFlag)
                                            }
                                       })
                                    }
                                }).apply {
                                   show(this@RallyDetailFragment.childFragmentManager, null)
                                }
                          } else{
                              // Without a policy step, the order is: join form page if a form URL
                              // exists, then the SMS page if smsFlag is "1", and otherwise a
                              // direct join with no confirm dialog. Both web pages set relordFlag
                              // so the detail reloads on return.
                              if (rallyDetailHandle.formUrl.isNotEmpty()) {
                                relordFlag = true
                                Transaction.web(activity as Activity, rallyDetailHandle.formUrl)
                              }else {
                                  if (smsFlag == "1") {
                                      relordFlag = true
                                      // The SMS URL is url_lead followed by url_sms filled with
                                      // the session id, identification id and rally id.
                                      Transaction.web(
                                          activity as Activity,
                                          getString(R.string.url_lead) + getString(
                                              R.string.url_sms, Device.sessionId, Device.identificationId, rallyDetailHandle.rallyId
                                          )
                                      )
                                  }else {
                                      setupJoin()
                                  }
                              }
                          }
                        }
                    }
                    STAMP_CARD_BUTTON_PARTICIPATED -> {
                        // A joined rally gets the QR button (as qrScanButton decides) and a tap
                        // that leads to its stamp or point card.
                        qrScanButton()
                        layout.findViewById<ImageView>(R.id.rally_detail_button_stamp_card_image).setImageResource(
                            R.drawable.ic_button_stampcard
                        )
                        layout.setOnClickListener {
                            checkTransitionDestination()
                        }
                    }
                    STAMP_CARD_BUTTON_CANNOT_PARTICIPATE -> {
                        layout.findViewById<ImageView>(R.id.rally_detail_button_stamp_card_image).setImageResource(
                            R.drawable.ic_cannot_participate
                        )
                        layout.isClickable = false
                    }
                    STAMP_CARD_BUTTON_END -> {
                        layout.findViewById<ImageView>(R.id.rally_detail_button_stamp_card_image).setImageResource(
                            R.drawable.ic_closed
                        )
                        layout.isClickable = false
                    }
                }
            }
        }
        return layout
    }

    /**
     * Fetches the detail again after privacy consent and renders it on the given fragment, passing
     * in the auto-join decision made by the caller.
     */
    private fun requestRallyDetail(
        layout: FrameLayout,
        fragment: RallyDetailFragment,
        autoJoinFlag: Ref.BooleanRef
    ) {
        GetRallyDetailRequest(
            layout.context,
            rallyDetailHandle.rallyId,
            object : GetRallyDetailRequest.Listener {
                override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                    fragment.activity?.apply {
                        this.runOnUiThread {
                            RallyDetailFragment.rallyDetailHandle = rallyDetailHandle
                            fragment.setupView(autoJoinFlag.element)
                            ProgressBar.hidden()
                        }
                    }
                }
            })
    }

    /**
     * Shows a confirm dialog with the given text. Approval starts the join.
     */
    private fun setupJoinDialog(bodyText: String){
        ConfirmDialog(false, bodyText, getString(R.string.text220), getString(R.string.text60), object: ConfirmDialog.Listener{
            override fun onApproval(text: String) {
                setupJoin()
            }
        }).show(childFragmentManager, null)
    }

    /**
     * The order is JoinRequest, then a top list refresh, then the button switches to "50" with
     * smsFlag "0". After that, a dialog shows the server's message, and approving it moves on to
     * the card screen.
     */
    private fun setupJoin(){
        ProgressBar.show()
        JoinRequest(context, rallyDetailHandle.rallyId , object: JoinRequest.Listener{
            override fun onSuccess(popupMessage: String) {
                TopFragment.getTopListRequest(context, object : TopFragment.ListRequestListener{
                    override fun onSuccess() {
                        ProgressBar.hidden()
                        setupStampCardButton("0", STAMP_CARD_BUTTON_PARTICIPATED)
                        ConfirmDialog(false, popupMessage, getString(R.string.text122), null, object: ConfirmDialog.Listener{
                            override fun onApproval(text: String) {
                                checkTransitionDestination()
                            }
                        }).show(childFragmentManager, null)
                    }
                })
            }
        })
    }

    /**
     * Hides the floating buttons and re-arms the banner before leaving. A master rally opens a
     * point card from the master endpoint, cardType "0" opens a stamp card, and any other card
     * type opens a point card from the regular endpoint.
     */
    fun checkTransitionDestination() {
        QrScanButton.hidden()
        MasterRallyButton.hidden()
        showBannerFlag = true
        if(rallyDetailHandle.masterRallyFlag){
            PointCardFragment().transaction(context,rallyDetailHandle.rallyId, "api/stamp/get_master_rally_stampcard", rallyDetailHandle.groupFlag, false)
        }else{
            if (rallyDetailHandle.cardType == "0") StampCardFragment().transaction(context, rallyDetailHandle.rallyId, rallyDetailHandle.groupFlag, null)
            else PointCardFragment().transaction(context, rallyDetailHandle.rallyId, "api/stamp/get_stampcard", rallyDetailHandle.groupFlag, false)
        }
    }

    private fun qrScanButton(){
        // The child flag is checked first, so a rally flagged both child and master still gets the
        // QR button. Only a master rally without the child flag gets none.
        if(rallyDetailHandle.childRallyFlag) showQrScanButton(this)
        else if(rallyDetailHandle.masterRallyFlag) { }
        else showQrScanButton(this)
    }

    /**
     * The scan callback receives a rally id, an ignored string and mapFlag. When mapFlag is true,
     * the scanned rally's detail is loaded into the shared handle and this fragment re-renders.
     * When it is false, the fragment goes to the card of the rally already shown.
     */
    private fun showQrScanButton(fragment: RallyDetailFragment): QrScanButton{
        return QrScanButton.show({ rallyId: String, _: String, mapFlag: Boolean ->
            if (mapFlag) {
                ProgressBar.show()
                GetRallyDetailRequest(
                    fragment.context,
                    rallyId,
                    object : GetRallyDetailRequest.Listener {
                        override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                            RallyDetailFragment.rallyDetailHandle = rallyDetailHandle
                            ProgressBar.hidden()
                            fragment.activity?.apply {
                                runOnUiThread {
                                    fragment.setupView()
                                }
                            }
                        }
                    })
            } else fragment.checkTransitionDestination()
        }, rallyDetailHandle.rallyId)
    }

    private fun showMasterRallyButton(): MasterRallyButton?{
        // Tapping the master rally button re-arms the banner and opens the master rally list for
        // this rally id.
        return MasterRallyButton.show({
            showBannerFlag = true
            TopFragment().transactionMastarRallyList(context, rallyDetailHandle.rallyId)
        })
    }

    /**
     * The notice pair holds the text in first and a URL in second. Each part is shown only when
     * non-empty.
     */
    private fun isShowNotice(notice: Pair<String, String>) {

        fun isShowNoticeText(
            pair: Pair<String, String>,
            fragment: RallyDetailFragment
        ) {
            if (pair.first.isNotEmpty()) {
                fragment.requireView().findViewById<TextView>(R.id.rally_detail_notice).text = pair.first
                fragment.requireView().findViewById<TextView>(R.id.rally_detail_notice).visibility =
                    View.VISIBLE
            } else fragment.requireView().findViewById<TextView>(R.id.rally_detail_notice).visibility = View.GONE
        }

        fun isShowNoticeUrl(
            pair: Pair<String, String>,
            fragment: RallyDetailFragment
        ) {
            if (pair.second.isNotEmpty()) {
                fragment.requireView().findViewById<TextView>(R.id.rally_detail_notice_url).apply {
                    text = Html().set("<u>${pair.second}</u>")
                    visibility = View.VISIBLE
                    setOnClickListener { Transaction.web(fragment.activity as Activity, pair.second) }
                }
            } else {
                fragment.requireView().findViewById<TextView>(R.id.rally_detail_notice_url).visibility = View.GONE
            }
        }

        fun isShowNoticeLayout(fragment: RallyDetailFragment, pair: Pair<String, String>) {
            fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_notice_layout).visibility =
                if (pair.first.isNotEmpty() || pair.second.isNotEmpty())
                    View.VISIBLE
                else
                    View.GONE
        }

        // While the notice is shown, hide the first child (separator line) of the first visible section
        fun isShowNoticeHiddenLine(fragment: RallyDetailFragment, pair: Pair<String, String>) {
            // This check depends on isShowNoticeLayout having already set the container's
            // visibility, so the calls below must keep their order.
            if (fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_notice_layout).visibility == View.VISIBLE) {
                // Unlike the section loop in setupView, this list includes the benefits layout.
                // Its order decides which section counts as first.
                val topLayout = mutableListOf<LinearLayout>( fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_master_rally_layout),
                    fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_condition_layout),
                    fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_area_layout),
                    fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_description_layout),
                    fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_list_benefits_layout),
                    fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_tel_layout),
                    fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_url_layout),
                    fragment.requireView().findViewById<LinearLayout>(R.id.rally_detail_remarks_layout))
                    .firstOrNull { it.visibility == View.VISIBLE }
                // INVISIBLE keeps the separator's space in the layout and only stops it from being
                // drawn.
                topLayout?.getChildAt(0)?.visibility = View.INVISIBLE
            }
        }

        // The text and URL are set first, then the container's visibility, and only then the
        // separator line, which reads that visibility.
        isShowNoticeText(notice,this)
        isShowNoticeUrl(notice,this)
        isShowNoticeLayout(this,notice)
        isShowNoticeHiddenLine(this,notice)
    }

    /**
     * Only the rally id and history flag are saved. Everything else is fetched again in
     * onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        BundleManager(outState).apply {
            saveRallyId(rallyDetailHandle.rallyId)
            saveHistoryFlag(rallyDetailHandle.historyFlag)
        }
    }

}
