/*
 * Shows the detail screen of one benefit and runs the action its button offers.
 * GetBenefitsDetailRequest fills a BenefitsDetailHandle, and that handle replaces the fragment's
 * field. setupView then draws the handle's fields, the used stamp or validity period, the button
 * action chosen by buttonType, and the raffle spinner and list. The button actions lead to a
 * raffle draw, to using the benefit (by QR scan with GPS, by picking a check point, or directly),
 * or to web pages, a photo frame, the card fragment or the home tab. Completed actions call
 * reload, which refreshes the badge count and the handle, redraws, and chains message dialogs into
 * an in-app review request. webFlag and the shared relordFlag make onResume fetch the details
 * again.
 */
package jp.co.norratro.furari.fragment.benefits

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.dialog.BenefitDialog
import jp.co.norratro.furari.dialog.CameraDialog
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.QRCodeReaderDialog
import jp.co.norratro.furari.dialog.RaffleGifDialog
import jp.co.norratro.furari.dialog.SelectCheckPointDialog
import jp.co.norratro.furari.fragment.home.TopFragment
import jp.co.norratro.furari.handle.BenefitsDetailHandle
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetAvailableBenefitsCountRequest
import jp.co.norratro.furari.okhttp.api.GetBenefitsDetailRequest
import jp.co.norratro.furari.okhttp.api.GetCheckPointNameRequest
import jp.co.norratro.furari.okhttp.api.GetQrStampRequest
import jp.co.norratro.furari.okhttp.api.GetRaffleDialogMessageRequest
import jp.co.norratro.furari.okhttp.api.GetRaffleResultRequest
import jp.co.norratro.furari.okhttp.api.PostRaffleRequest
import jp.co.norratro.furari.okhttp.api.UseBenefitsRequest
import jp.co.norratro.furari.recyclerview.adapter.RaffleRecyclerAdapter
import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.GuardUnit
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.Permission
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device

/**
 * The codes are strings, not numbers, because setupButton and isShowStamp compare them against the
 * string-valued buttonType of the handle.
 */
private const val BUTTON_TYPE_NOT_ACQUIRED             = "0"
private const val BUTTON_TYPE_RAFFLE_USED              = "10"
private const val BUTTON_TYPE_USE                       = "1"
private const val BUTTON_TYPE_USED                      = "2"
private const val BUTTON_TYPE_DIGITAL_INCENTIVE         = "3"
private const val BUTTON_TYPE_APPLICATION_FORM          = "4"
private const val BUTTON_TYPE_USED_FORM                 = "5"
private const val BUTTON_TYPE_FORM                      = "6"
private const val BUTTON_TYPE_UNDER_RESTRICTION         = "7"
private const val BUTTON_TYPE_PHOTOFRAME                = "8"
private const val BUTTON_TYPE_RAFFLE                    = "9"
private const val BUTTON_TYPE_RAFFLE_QUESTIONNAIRE      = "12"
private const val BUTTON_TYPE_RAFFLE_FORM               = "11"
private const val BUTTON_TYPE_USE_RAFFLE                = "13"
private const val BUTTON_TYPE_USED_PRIZE_RAFFLE         = "14"
private const val BUTTON_TYPE_USED_FORM_RAFFLE          = "15"
private const val BUTTON_TYPE_MY_NUMBER_BEFORE          = "16"
private const val BUTTON_TYPE_MY_NUMBER_AFTER           = "17"
private const val BUTTON_TYPE_RAFFLE_DIGITAL_INCENTIVE  = "18"
private const val BUTTON_TYPE_RAFFLE_UNDER_RESTRICTION  = "19"
private const val BUTTON_TYPE_RAFFLE_PHOTOFRAME         = "20"
private const val BUTTON_TYPE_RAFFLE_MY_NUMBER_BEFORE   = "21"
private const val BUTTON_TYPE_RAFFLE_MY_NUMBER_AFTER    = "22"
private const val BUTTON_TYPE_TRANSITION_ID             = "23"

class BenefitsDetailFragment: Fragment(R.layout.fragment_benefits_detail) {

    /**
     * Starts as an empty handle and is replaced whole by each successful detail fetch. The
     * view-building methods read all their data from it. Most of them are written as `?.apply` on
     * it, so they do nothing while it is null.
     */
    private var benefitsDetailHandle: BenefitsDetailHandle? = BenefitsDetailHandle()
    /**
     * Set after a form page is opened through Transaction.web. onResume then clears it, fetches
     * the details again and redraws the screen.
     */
    private var webFlag: Boolean = false

    /**
     * Success-only callback. The detail fetch uses it to continue its flow, and the check point
     * dialog uses it to close itself once the user approves.
     */
    interface RequestListener { fun onSuccess() }

    /**
     * Fetches the details first and replaces the current fragment with this instance only on
     * success, with the progress bar shown in between. Because the handle is loaded before the
     * fragment is attached, onViewCreated without saved state can draw at once. It returns null,
     * and fetches nothing, when the context is not an AppCompatActivity.
     */
    fun transaction(context: Context?, rallyBenefitsId: String, userBenefitsId: String): FragmentManager? {
        return (context as? AppCompatActivity)?.supportFragmentManager?.apply {
            ProgressBar.show()
            val fragment = this@BenefitsDetailFragment
            fragment.getBenefitsDetailRequest(context, rallyBenefitsId, userBenefitsId, object : RequestListener {
                override fun onSuccess() {
                    ProgressBar.hidden()
                    // Runs inside the fetch callback. this@apply is the activity's
                    // supportFragmentManager.
                    Transaction.replace(this@apply, fragment, null)
                }
            })
        }
    }

    /**
     * Saved state holds only the two benefit ids. The rest of the handle is not restored here;
     * onViewCreated fetches it again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null != savedInstanceState) {
            BundleManager(savedInstanceState).apply {
                benefitsDetailHandle?.benefitsRallyId = getBenefitsRallyId()
                benefitsDetailHandle?.benefitsUserId = getBenefitsUserId()
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProgressBar.show()

        // Without saved state, transaction has already filled the handle, so the view is drawn
        // directly. After recreation only the ids survive, so the details are fetched and the view
        // is drawn from the callback, moved onto the UI thread.
        if (null == savedInstanceState) {
            setupView()
        } else {
            getBenefitsDetailRequest(context, benefitsDetailHandle?.benefitsRallyId ?: "", benefitsDetailHandle?.benefitsUserId ?: "", object : RequestListener {
                override fun onSuccess() {
                    ProgressBar.hidden()
                    activity?.runOnUiThread { setupView() }
                }
            })
        }
        ProgressBar.hidden()
    }

    /**
     * Fills the fixed fields, then the sections shown only when their data exists. It then calls
     * isShowStamp, setupButton and list in that order. setupButton must run before list, because
     * the spinner visibility set in list depends on buttonType.
     */
    internal fun setupView() = benefitsDetailHandle?.apply {
        requireView().findViewById<LinearLayout>(R.id.benefits_detail_layout).apply { clipToOutline = true }

        requireView().findViewById<RatioImageView>(R.id.benefits_detail_image).let {
            // The RatioImageView is looked up only to give Glide a context. The target is the same
            // view id, looked up again as an ImageView. The URL comes from
            // ImageManager.discriminationUrl with the image and its timestamp.
            Glide.with(it.context).load(ImageManager.discriminationUrl(this@BenefitsDetailFragment.context, image, imageTimeStamp)).into(requireView().findViewById<ImageView>(R.id.benefits_detail_image))
        }
        requireView().findViewById<TextView>(R.id.benefits_detail_rally_name).text = rallyName
        requireView().findViewById<TextView>(R.id.benefits_detail_name).text = benefitsName

        val badge = requireView().findViewById<View>(R.id.benefits_detail_raffle_badge)
        val context = badge.context

        // raffleFlag "1" and "3" each set their own badge drawable (a "ja" variant and one for
        // every other language) and their own text colour for the raffle name, then show the name
        // row. Any other value hides that row.
        if (raffleFlag == "1") {
            badge.background = ContextCompat.getDrawable(context, if (Device.language == "ja") R.drawable.ic_atari else R.drawable.ic_hit)
            requireView().findViewById<TextView>(R.id.benefits_detail_raffle_name).setTextColor(ContextCompat.getColor(context, R.color.color18))
            requireView().findViewById<TextView>(R.id.benefits_detail_raffle_name).text = raffleName
            requireView().findViewById<LinearLayout>(R.id.benefits_detail_raffle_name_layout).visibility = View.VISIBLE
        } else if (raffleFlag == "3") {
            badge.background = ContextCompat.getDrawable(context, if (Device.language == "ja") R.drawable.ic_hazure else R.drawable.ic_lose)
            requireView().findViewById<TextView>(R.id.benefits_detail_raffle_name).setTextColor(ContextCompat.getColor(context, R.color.color19))
            requireView().findViewById<TextView>(R.id.benefits_detail_raffle_name).text = raffleName
            requireView().findViewById<LinearLayout>(R.id.benefits_detail_raffle_name_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.benefits_detail_raffle_name_layout).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.benefits_detail_description).text = descripition
        // Conditions stay hidden when the string is empty.
        if (conditions != "") {
            requireView().findViewById<TextView>(R.id.benefits_detail_conditions).apply {
                text = conditions
                visibility = View.VISIBLE
            }
        }

        // The lottery number, the user id and the exchange place each reveal
        // benefits_detail_sub_layout. That layout therefore becomes visible as soon as any one of
        // the three has content.
        if (lotteryNumber != "") {
            requireView().findViewById<TextView>(R.id.benefits_detail_lottery_id).apply {
                text = this@BenefitsDetailFragment.context?.getString(R.string.text129, lotteryNumber)
                visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.benefits_detail_sub_layout).visibility = View.VISIBLE
        }

        // A user benefits id of "0" counts as none, so the id line is not shown.
        if (benefitsUserId != "0") {
            requireView().findViewById<TextView>(R.id.benefits_detail_user_id).apply {
                text = getString(R.string.text50, benefitsUserId)
                visibility = View.VISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.benefits_detail_sub_layout).visibility = View.VISIBLE
        }

        // 交換場所か使用チェックポイント名がある場合に表示
        if ((exchangePlace != "" && exchangePlace != "null") || (usedCheckPointName != "" && usedCheckPointName != "null")) {
            requireView().findViewById<TextView>(R.id.benefits_detail_exchange_place).apply {
                // The used check point name takes precedence over the exchange place. Both the
                // empty string and the literal text "null" count as absent. Example: exchangePlace
                // "Hall A" with usedCheckPointName "null" shows "Hall A"; if both are set, text112
                // is filled with the check point name.
                text = if (usedCheckPointName != "" && usedCheckPointName != "null") {
                    getString(R.string.text112, usedCheckPointName)
                } else {
                     exchangePlace
                }
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.benefits_detail_exchange_place_view).visibility = View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.benefits_detail_sub_layout).visibility = View.VISIBLE
        }

        this@BenefitsDetailFragment.isShowStamp()
        // ボタン設定
        this@BenefitsDetailFragment.setupButton()
        this@BenefitsDetailFragment.list()
    }

    /**
     * The five codes listed here mark the benefit as used. They show the used stamp and the used
     * time through text111, with a separate drawable for "10". Every other code shows the period
     * through text96, and only when the period is non-empty.
     */
    private fun isShowStamp() = benefitsDetailHandle?.apply {
        if (buttonType in listOf("2", "5", "10", "14", "15")) {
            // 使用済みスタンプを表示
            requireView().findViewById<View>(R.id.benefits_detail_used_stamp).apply {
                if (buttonType == "10") {
                    setBackgroundResource(R.drawable.ic_used_raffle)
                } else {
                    setBackgroundResource(R.drawable.ic_used_stamp)
                }
                visibility = View.VISIBLE
            }

            requireView().findViewById<TextView>(R.id.benefits_detail_peliod).apply {
                visibility = View.VISIBLE
                text = getString(R.string.text111, usedTime)
            }
        } else {
            if (period != "") {
                requireView().findViewById<TextView>(R.id.benefits_detail_peliod).apply {
                    text = getString(R.string.text96, period)
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Sets the button title, then picks a click action by buttonType. Paired codes such as "3" and
     * "18" share one action. bindButton shows the banner only for the second code of the pair.
     * Example: "18" opens urlDigitalIncentive and shows the banner, while "3" opens the same page
     * without it. The codes "9", "1" and "23" only bind a click. The codes in the last branch
     * disable the button. Every value from "0" to "23" has a branch; any other value leaves the
     * earlier listener in place.
     */
    private fun setupButton() = benefitsDetailHandle?.apply {
        requireView().findViewById<TextView>(R.id.benefits_detail_buttom_title).text = buttonText

        println("★" + buttonType)
        when (buttonType) {
            // 抽選
            "9" -> bindClick {
                raffle()
            }
            "1" -> bindClick {
                setupBenefitsUseMethod(rallyId, qrFlag, checkPointFlag)
            }
            "3", "18" -> bindButton(this, "18") {
                Transaction.web(activity, urlDigitalIncentive)
            }
            "4", "11" -> bindButton(this, "11") {
                Transaction.web(activity, urlFormApplication)
                // Marks the return from the web page, so onResume fetches and redraws the details.
                webFlag = true
            }
            "6", "12" -> bindButton(this, "12") {
                Transaction.web(activity, urlForm)
                webFlag = true
            }
            "13" -> bindButton(this, "13") {
                setupBenefitsUseMethod(rallyId, qrFlag, checkPointFlag)
            }
            "8", "20" -> bindButton(this, "20") {
                setupPhotoFrameDialog()
            }
            "16", "21" -> bindButton(this, "21") {
                // Both card codes hand the whole current handle to MyNumberCardFragment.
                MyNumberCardFragment().transaction(context, benefitsDetailHandle)
            }
            "17", "22" -> bindButton(this, "22") {
                MyNumberCardFragment().transaction(context, benefitsDetailHandle)
            }
            "23" -> bindClick {
                // transitionId is stored in TopFragment's shared field before the navigation bar
                // switches to the home position.
                TopFragment.transitionId = transitionId
                NavigationBar.trans(NavigationBar.SELECT_POSITION_HOME)
            }

            // ボタンを選択不可にして、バナーだけ表示
            "0", "2", "5", "7", "10", "14", "15", "19" -> hideButton(this)
        }
    }

    /**
     * Hides the spinner, removes the click listener and swaps the title background. It still shows
     * the banner for these disabled codes.
     */
    private fun hideButton(handle: BenefitsDetailHandle) {
        requireView().findViewById<Spinner>(R.id.benefits_detail_spinner).visibility = View.GONE
        requireView().findViewById<View>(R.id.benefits_detail_buttom).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.benefits_detail_buttom_title).apply {
            background = ContextCompat.getDrawable(context, R.drawable.furari_border14)
        }

        showBanner(handle, this@BenefitsDetailFragment)
    }

    /**
     * setOnClickListener keeps only one listener, so each call replaces the action bound by an
     * earlier setupView.
     */
    private fun bindClick(clickAction: () -> Unit) {
        requireView().findViewById<View>(R.id.benefits_detail_buttom).setOnClickListener { clickAction() }
    }

    /**
     * type is the code for which the banner is shown. The click action is bound whether or not it
     * matches.
     */
    private fun bindButton(handle: BenefitsDetailHandle,type: String , clickAction: () -> Unit) {
        if (type == handle.buttonType) {
            showBanner(handle, this@BenefitsDetailFragment)
        }
        bindClick { clickAction() }
    }

    /**
     * The banner shows only when its second value, the URL that Transaction.web opens on tap, is
     * non-empty. The first and third values are passed to discriminationUrl in the same positions
     * as the main image and its timestamp.
     */
    private fun showBanner(handle: BenefitsDetailHandle, fragment: BenefitsDetailFragment) = handle.banner.apply {
        if (second.isNotEmpty()) {
            fragment.requireView().findViewById<RatioImageView>(R.id.benefits_detail_image).let { Glide.with(it.context).load(ImageManager.discriminationUrl(fragment.context, first, third)).into(fragment.requireView().findViewById<ImageView>(R.id.benefits_detail_banner)) }
            fragment.requireView().findViewById<ImageView>(R.id.benefits_detail_banner).setOnClickListener {
                Transaction.web(fragment.activity, second)
            }
            fragment.requireView().findViewById<ImageView>(R.id.benefits_detail_banner).visibility = View.VISIBLE
            // 上に8dpの余白を開ける
            fragment.requireView().findViewById<LinearLayout>(R.id.benefits_detail_raffle_id).setPadding(0, ImageManager.dp(fragment.context, 8), 0, 0)
        }
    }


    /**
     * The raffle flow runs in this order. It shows the progress bar and fetches the confirmation
     * message for the selected raffle. It then shows a confirm dialog with "OK" and text60, and
     * only approval goes on. Approval fetches the result and shows RaffleGifDialog, which plays
     * the "1" outcome as true. That dialog's callback reloads with empty messages, so reload goes
     * straight to the review request.
     */
    private fun raffle() = benefitsDetailHandle?.apply {

        ProgressBar.show()

        getRaffleDialogMessageRequest { popupMessage ->
            ProgressBar.hidden()

            ConfirmDialog(false, popupMessage, "OK", getString(R.string.text60), object : ConfirmDialog.Listener {
                override fun onApproval(text: String) {

                    getRaffleResultRequest { reslutFlag, massege ->
                        // 抽選結果ポップ
                        RaffleGifDialog({
                            // 再読み込み
                            reload(benefitsRallyId, benefitsUserId, "", "")
                        }, reslutFlag == "1", massege).show(childFragmentManager, null)
                    }
                }

            }).show(this@BenefitsDetailFragment.childFragmentManager, null)
        }
    }

    /**
     * Precedence is QR scan first, then check point selection, then direct use; any value other
     * than "0" enables a method. Example: qrFlag "0" with checkPointFlag "1" opens the selection
     * dialog. That dialog is dismissed only when the user approves the confirm dialog in
     * useBenefitsRequest, because the dismiss runs in the listener passed there.
     */
    private fun setupBenefitsUseMethod(rallyId: String, qrFlag: String, checkPointFlag: String) {

        // QRCODEリーダー
        println("チェックポイント選択フラグ★"+checkPointFlag)

        if (qrFlag != "0") {
             setupQRCodeReaderDialog()
            return
        }
        // チェックポイント選択
        if (checkPointFlag != "0") {
            val dialog = SelectCheckPointDialog()
            dialog.transaction(context, rallyId, object : SelectCheckPointDialog.Listener {
                    override fun onHidden(checkPointId: String, checkPointName: String) {

                        useBenefitsRequest(context, "", checkPointId, checkPointName, object : RequestListener {
                            override fun onSuccess() {
                                dialog.dismiss()
                            }
                        })
                    }
                })
            return

        }
        // どっちも無し
        useBenefitsRequest(context, "", "", "", null)
    }

    /**
     * With no photo frame image, an information dialog (text215, with text122 as the button) is
     * shown and the camera is not opened. Otherwise CameraDialog receives the image and the
     * permission request code for this screen.
     */
    fun setupPhotoFrameDialog() = benefitsDetailHandle?.apply activity@ {
        if (photoframeImage == null) {
            ConfirmDialog(false, getString(R.string.text215), getString(R.string.text122), null, null).show(childFragmentManager, null)
            return@activity
        }
        val dialog = CameraDialog()

        dialog.show(context as Activity, photoframeImage, Permission.PERMISSION_REQUEST_CODE_CAMERA_BENEFITS_DETAIL_PHOTOFRAME, childFragmentManager)
    }

    /**
     * A successful scan continues in getCheckPointNameRequest, which reads the scanned value from
     * QRCodeReaderDialog.qrCode rather than receiving it here.
     */
    fun setupQRCodeReaderDialog() = benefitsDetailHandle?.apply {
        QRCodeReaderDialog().show(activity, Permission.PERMISSION_REQUEST_CODE_CAMERA_BENEFITS_DETAIL, childFragmentManager, object : QRCodeReaderDialog.Listener {
            override fun onSuccess() {
                getCheckPointNameRequest()
            }
        })
    }

    /**
     * The spinner and the raffle list are set up only when selectList has entries. With an empty
     * list, both keep their layout defaults.
     */
    private fun list() = benefitsDetailHandle?.apply {
        if (0 != selectList.size) {
            setupSpinner(this)
            setupRaffleList(this)
        }
        return@apply
    }

    /**
     * Spinner items are the names in selectList order. That order lets the selected position index
     * selectList directly in the raffle requests. The spinner is visible only for raffleFormat "0"
     * together with buttonType "9". Its visibility later decides whether a raffle id is sent.
     */
    private fun setupSpinner(handle: BenefitsDetailHandle) = context?.let { context ->
        val names = mutableListOf<String>()
        for (index in 0 until (handle.selectList.size)) {
            names.add(handle.selectList[index].name)
        }
        ArrayAdapter(context, R.layout.item_pull_raffle, names).apply {
            setDropDownViewResource(R.layout.item_pull_raffle)
            requireView().findViewById<Spinner>(R.id.benefits_detail_spinner).adapter = this
            requireView().findViewById<Spinner>(R.id.benefits_detail_spinner).visibility = if (handle.raffleFormat == "0" && handle.buttonType == "9") View.VISIBLE else View.GONE
        }
    }

    /**
     * The list appears only when showRaffleListFlag is "0", laid out horizontally. Tapping an item
     * opens BenefitDialog built from its name, outline and image pair, with raffleFlag set. For
     * any other flag value the list is left untouched.
     */
    private fun setupRaffleList(handle: BenefitsDetailHandle): RecyclerView = requireView().findViewById<RecyclerView>(R.id.benefit_detail_raffle_list).apply {
        if (handle.showRaffleListFlag == "0") {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = RaffleRecyclerAdapter(handle.raffleList) {
                BenefitDialog(
                    RallyDetailBenefitsModel(
                        benefitsName = it.name,
                        benefitsDescription = it.outLine,
                        benefitsImage = it.image.first,
                        benefitsImageTimeStamp = it.image.second
                    ),
                    raffleFlag = true
                ).show(childFragmentManager, null)
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * Refreshes the navigation badge count, then fetches the details and redraws on the UI thread.
     * It then chains dialogs, each step running only after approval of the one before. Examples:
     * ("", "") goes to the review at once; ("A", "") shows A, then the review; ("A", "B") shows A,
     * then B, then the review; ("", "B") skips B entirely.
     */
    internal fun reload(benefitRallyId: String, benefitUserId: String, popupMessage: String, resetMessage: String) {
        GetAvailableBenefitsCountRequest(context, "", object : GetAvailableBenefitsCountRequest.Listener {
            override fun onSuccess(availableBenefitsCount: String) {
                NavigationBar.setBadgeCount(NavigationBar.SELECT_POSITION_BENEFITS, availableBenefitsCount)

                getBenefitsDetailRequest(context, benefitRallyId, benefitUserId, object : RequestListener {
                    override fun onSuccess() {
                        // Ends the progress shown by the flow that called reload.
                        ProgressBar.hidden()

                        activity?.runOnUiThread {
                            setupView()

                            if (popupMessage != "") {
                                val confirmDialog = ConfirmDialog(false, popupMessage, getString(R.string.text122), null, object : ConfirmDialog.Listener{
                                    override fun onApproval(text: String) {
                                        if (resetMessage != "") {
                                            ConfirmDialog(false, resetMessage, getString(R.string.text122), null, object : ConfirmDialog.Listener {
                                                override fun onApproval(text: String) {
                                                    context?.let { googleReview(it) }
                                                }
                                            }).show(childFragmentManager, null)
                                        } else {
                                            context?.let { googleReview(it) }
                                        }
                                    }
                                })
                                confirmDialog.show(childFragmentManager, null)

                            } else {
                                context?.let { googleReview(it) }
                            }
                        }
                    }
                })
            }

        })
    }

    /**
     * アプリ内レビューを表示する
     */
    internal fun googleReview(context: Context) {
        // Uses the Play in-app review API. requestReviewFlow runs asynchronously, and a failed
        // request is ignored without a message. The caller's flow has already finished, whether or
        // not a review dialog appears.
        val manager = ReviewManagerFactory.create(context)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            if (task.isSuccessful) {
                // データを取得して、フローを起動
                val reviewInfo = task.result
                // launchReviewFlow needs an Activity; the fragment's activity is used, or the
                // context argument when it is one, and the flow is skipped otherwise.
                val activity = this@BenefitsDetailFragment.activity ?: context as? Activity ?: return@addOnCompleteListener
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                flow
                    .addOnCompleteListener { //エラーが出てもフローは続く
                    }
            }
        }

    }

    /**
     * Shows progress and needs an AppCompatActivity, otherwise nothing is requested. The GPS state
     * from GPS.isStart is passed into GPS.start. After location succeeds, the check point is
     * looked up with the user benefits id and the scanned code. Then useBenefitsRequest runs with
     * that code, which takes its QR stamp branch.
     */
    fun getCheckPointNameRequest() = benefitsDetailHandle?.apply {
        ProgressBar.show()

        (activity as? AppCompatActivity)?.let { activity ->
            GPS.isStart({ isStart ->
                GPS.start(activity, Permission.PERMISSION_REQUEST_CODE_GPS_BENEFITS_DETAIL, object : GPS.Listener {
                    override fun onSuccess() {
                        GetCheckPointNameRequest(context, benefitsUserId, QRCodeReaderDialog.qrCode, object : GetCheckPointNameRequest.Listener{
                            override fun onSuccess(checkPointId: String, checkPointName: String) {
                                ProgressBar.hidden()
                                useBenefitsRequest(context, QRCodeReaderDialog.qrCode, checkPointId, checkPointName, null)
                            }
                        })
                    }
                }, isStart)
            },activity)
        }
    }

    /**
     * Replaces the handle before notifying the listener, so the listener's setupView draws the new
     * data. This listener has no failure callback, so the follow-up step runs only on success.
     */
    private fun getBenefitsDetailRequest(context: Context?, rallyBenefitsId: String, userBenefitsId: String, listener: RequestListener) {
        GetBenefitsDetailRequest(context, rallyBenefitsId, userBenefitsId, object : GetBenefitsDetailRequest.Listener{
            override fun onSuccess(benefitsDetailHandle: BenefitsDetailHandle) {
                this@BenefitsDetailFragment.benefitsDetailHandle = benefitsDetailHandle
                listener.onSuccess()
            }
        })
    }

    /**
     * In debug mode, shows the guard popup and stops. Otherwise it shows a confirm dialog with the
     * check point name, or empty when that is null. On approval it calls requestListener first
     * (which closes the check point dialog), shows progress, then picks a request. An empty qr
     * with buttonType "13" posts a raffle and reloads without messages. Any other empty-qr case
     * uses the benefit and reloads with the returned messages. A non-empty qr requests a QR stamp.
     */
    internal fun useBenefitsRequest(context: Context?, qr: String, checkPointId: String, checkPointName: String?, requestListener: RequestListener?) = benefitsDetailHandle?.apply {

        val buttonContext = requireView().findViewById<FrameLayout>(R.id.benefits_detail_buttom).context

        if (GuardUnit.isDebugMode(buttonContext)) {
            GuardUnit.guardPopup(activity as AppCompatActivity)
            return@apply
        }

        ConfirmDialog(true, checkPointName.orEmpty(), "OK", getString(R.string.text60), object : ConfirmDialog.Listener {
            override fun onApproval(text: String) {
                requestListener?.onSuccess()
                ProgressBar.show()

                if (qr.isEmpty()) {
                    if (buttonType == "13") {
                        PostRaffleRequest({
                            reload(benefitsRallyId, benefitsUserId, "", "")
                        }, benefitsUserId, checkPointId, qr, context)

                    } else {
                        UseBenefitsRequest(context, benefitsUserId, checkPointId, qr, object : UseBenefitsRequest.Listener{
                            override fun onSuccess(popupMessage: String, resetMessage: String) {
                                reload(benefitsRallyId, benefitsUserId, popupMessage, resetMessage)
                            }
                        })
                    }
                } else {
                    // Sends QRCodeReaderDialog.qrCode rather than the qr argument. The only
                    // non-empty caller passes that same value. Only the first two of the ten
                    // callback values are used.
                    GetQrStampRequest(context, "", QRCodeReaderDialog.qrCode, benefitsUserId) { popupMessage, resetMessage, _, _, _, _, _, _, _, _ ->
                        reload(benefitsRallyId, benefitsUserId, popupMessage, resetMessage)
                    }

                }
            }
        }).show(childFragmentManager, null)
    }

    /**
     * The raffle id is empty while the spinner is hidden. Otherwise it is the id of the selected
     * entry. Example: with selectList [a, b] and the second item selected, b.id is sent.
     */
    private fun getRaffleDialogMessageRequest(onResponse: ((String) -> Unit)): BenefitsDetailHandle? = benefitsDetailHandle?.apply {

        val raffleId = if (requireView().findViewById<Spinner>(R.id.benefits_detail_spinner).visibility == View.GONE) {
            ""
        } else {
            selectList[requireView().findViewById<Spinner>(R.id.benefits_detail_spinner).selectedItemPosition].id
        }

        GetRaffleDialogMessageRequest(onResponse, benefitsUserId, raffleId, context)
    }

    /**
     * Chooses the raffle id the same way as getRaffleDialogMessageRequest, so the result matches
     * the message the user confirmed. The user id falls back to "" when the handle is null.
     */
    internal fun getRaffleResultRequest(onResponse: (reslutFlag: String, headerMassege: String) -> Unit) = benefitsDetailHandle?.apply {
        val raffleId = if (requireView().findViewById<Spinner>(R.id.benefits_detail_spinner).visibility == View.GONE) {
            ""
        } else {
            selectList[requireView().findViewById<Spinner>(R.id.benefits_detail_spinner).selectedItemPosition].id
        }
        GetRaffleResultRequest(onResponse, this@BenefitsDetailFragment.benefitsDetailHandle?.benefitsUserId
            ?: "", raffleId, context)
    }

    /**
     * Shows the navigation bar on every resume. Both flags are cleared before the fetch, so each
     * trigger causes one refetch and redraw.
     */
    override fun onResume() {
        super.onResume()
        NavigationBar.show()

        if (webFlag || relordFlag) {
            webFlag = false
            relordFlag = false
            ProgressBar.show()

            getBenefitsDetailRequest(context, benefitsDetailHandle?.benefitsRallyId ?: "", benefitsDetailHandle?.benefitsUserId ?: "", object : RequestListener {
                override fun onSuccess() {
                    ProgressBar.hidden()
                    activity?.runOnUiThread { setupView() }
                }
            })
        }
    }

    /**
     * Saves only the two ids, or "" when there is no handle. onCreate reads them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        BundleManager(outState).apply {
            saveBenefitsRallyId(benefitsDetailHandle?.benefitsRallyId ?: "")
            saveBenefitsUserId(benefitsDetailHandle?.benefitsUserId ?: "")
        }
    }

    /**
     * Being in the companion object, this flag is shared by every instance. Whichever
     * BenefitsDetailFragment resumes next consumes it and clears it.
     */
    companion object {
        var relordFlag = false
    }
}
