/*
 * Shows the user's point balance screen: it loads a point summary from the server, draws it, and
 * offers dialogs for claiming a benefit, answering surveys, viewing gifts and history, and a
 * friend code. Every successful GetFurariPointRequest replaces pointModel. setup() and relord()
 * then redraw the views from that model, so callers always fetch first and redraw second. show()
 * fetches the summary before the fragment is placed, so the first onViewCreated can draw at once.
 * A recreated fragment starts with an empty model and fetches again. Most actions follow one
 * chain: progress bar, request, hide the bar, dialog, fetch again, redraw.
 */
package jp.co.norratro.furari.fragment.point

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.FurariPointItem
import jp.co.norratro.furari.customview.MapButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.ReadButton
import jp.co.norratro.furari.customview.ShareButton
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.FurariPointBenefitDialog
import jp.co.norratro.furari.dialog.FurariPointEnqueteDialog
import jp.co.norratro.furari.dialog.FurariPointFriendDialog
import jp.co.norratro.furari.dialog.RankingDialog
import jp.co.norratro.furari.dialog.ScaleDialog
import jp.co.norratro.furari.dialog.SlotDialog
import jp.co.norratro.furari.fragment.mypage.MyPageFragment
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetFriendCodeRequest
import jp.co.norratro.furari.okhttp.api.GetFurariPointHistoryRequest
import jp.co.norratro.furari.okhttp.api.GetFurariPointRequest
import jp.co.norratro.furari.okhttp.api.GetFurariPointgiftRequest
import jp.co.norratro.furari.okhttp.api.PostFurariPointEnqueteRequest
import jp.co.norratro.furari.okhttp.api.PostFurariPointRaffleRequest
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel
import jp.co.norratro.furari.recyclerview.model.FurariPointModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.Transaction

/**
 * ふらりポイント
 */
class FurariPointFragment :
    Fragment(R.layout.fragment_furari_point) {

    /**
     * Holds the latest server summary for every view and button handler. It starts as a default
     * model and is replaced only inside getFurariPointRequest.
     */
    private var pointModel = FurariPointModel()

    /**
     * Kept as a field so the raffle success callback can dismiss the dialog that started the
     * raffle. It is reassigned on each benefit-button click.
     */
    private var benefitDialog: FurariPointBenefitDialog? = null

    // Instance
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    fun show(context: Context): AppCompatActivity? {
        // Only an AppCompatActivity can supply the fragment manager the transaction needs. Any
        // other context makes show() do nothing and return null.
        val activity = if (context is AppCompatActivity) context else null

        // The fragment is placed only after the summary arrives. Its first onViewCreated (saved
        // state null) then calls setup() against a filled pointModel instead of the default one.
        activity?.also {

            ProgressBar.show()

            getFurariPointRequest(
                onSuccess = {

                    ProgressBar.hidden()

                    // 画面遷移
                    Transaction.resetReplace(
                        this@FurariPointFragment,
                        it.supportFragmentManager
                    )
                },
                context
            )
        }

        // Returns the activity used, or null when the context was not an AppCompatActivity, so the
        // caller can tell whether anything was started.
        return activity
    }

    // Be called
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        // On restore the saved bundle is passed to BundleManager before any view work happens.
        super.onCreate(savedInstanceState)
        // Null on a first creation, so BundleManager is built here only when the fragment is being
        // recreated.
        savedInstanceState?.also {

            BundleManager(
                it
            )
        }
    }

    /**
     * Every outgoing state bundle is handed to BundleManager, matching the restore step in
     * onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        BundleManager(
            outState
        )
    }

    /**
     * Chooses between drawing straight away and fetching again, based on whether this is a fresh
     * placement from show() or a recreation.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        // These four floating buttons are hidden each time this view is created, since this screen
        // uses none of them.
        QrScanButton.hidden()
        ReadButton.hidden()
        MapButton.hidden()
        ShareButton.hidden()

        // A null bundle means show() has already loaded pointModel. A recreated instance only has
        // the default model, so it must fetch before drawing.
        if (savedInstanceState == null) {

            setup()

        } else {

            // The callback may not run on the main thread, so relord() and setup() are sent to the
            // UI thread through the activity. Nothing is drawn if the activity is gone by then.
            ProgressBar.show()

            getFurariPointRequest(
                onSuccess = {

                    ProgressBar.hidden()

                    activity?.runOnUiThread {

                        relord()
                        setup()
                    }
                },
                context
            )
        }
    }

    /**
     * The survey, benefit and history lists are rebuilt on every resume. On a first creation
     * onResume runs after onViewCreated, so the lists follow setup().
     */
    override fun onResume() {
        super.onResume()

        // relord() reads whatever pointModel holds now; it does not fetch. A return to this screen
        // shows the last fetched data.
        relord()
    }

    // Action
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun setupScore(): FurariPointModel {

        // Reads the shared model once. The returned value is not used by setup(), but it lets a
        // caller see what was drawn.
        val model =
            pointModel

        // The current balance is put into the text273 format string and passed through Html, so
        // the string resource may hold markup. The same format is used for a benefit's needed
        // points below.
        requireView().findViewById<TextView>(R.id.furari_point)
            .also {

                it.text = Html()
                    .set(
                        getString(
                            R.string.text273,
                            model.pointNow
                        )
                    )
            }

        // lost is shown as given, with no formatting.
        requireView().findViewById<TextView>(R.id.furari_point_ded)
            .also {

                it.text = model.lost
            }

        return model
    }

    private fun setupBenefitOpen(): FurariPointListModel {

        // The first open benefit is the only one shown. With no open benefit the block (and the
        // benefit button in it) is hidden.
        val model =
            pointModel.listBenefitOpen.firstOrNull()
                ?: return FurariPointListModel().also {
                    // The empty model is returned only so the signature holds. Callers must not
                    // treat it as a real benefit.
                    requireView().findViewById<LinearLayout>(R.id.furari_point_benefit_open).visibility = View.GONE
                }

        // Made visible again here because an earlier setup with no open benefit may have hidden
        // it.
        requireView().findViewById<LinearLayout>(R.id.furari_point_benefit_open)
            .also {

                it.visibility = View.VISIBLE

                // Clips the block's children to the view's outline, so the image cannot draw past
                // the background's shape.
                it.clipToOutline = true
            }

        // The image address is resolved by ImageManager.testUrl and then loaded into the view by
        // Glide.
        requireView().findViewById<ImageView>(R.id.furari_point_benefit_image)
            .also {

                // Uses the view's own context, so the load is tied to that view.
                Glide.with(it.context)
                    .load(
                        ImageManager.testUrl(
                            context,
                            model.image,
                            null
                        )
                    )
                    .into(it)
            }

        // Name and needed points come from the same first open benefit that buttonBenefit later
        // hands to its dialog.
        requireView().findViewById<TextView>(R.id.furari_point_benefit_name)
            .also {

                it.text = model.name
            }

        requireView().findViewById<TextView>(R.id.furari_point_benefit_point)
            .also {

                // Same text273 format as the balance, so both figures read alike.
                it.text = Html().set(
                    getString(
                        R.string.text273,
                        model.pointNeed
                    )
                )
            }

        return model
    }

    /**
     * Redraws the fixed parts of the screen: balance, first open benefit, and every click handler.
     * The lists are drawn by relord(), and callers that need both call relord() first.
     */
    fun setup(flagScroll: Boolean = false) {

        // Order matters: setupBenefitOpen hides or shows the benefit block before its button gets
        // a listener. Listeners are set every time, so any earlier one is replaced.
        setupScore()
        setupBenefitOpen()
        button()

        // True only after a winning raffle, through dialogSlot's onTrueRaffle. The screen then
        // scrolls to the obtained-benefits list that relord() just refilled.
        if (flagScroll) {

            // Scrolls over 2500 ms to the top of the obtained-benefits layout, measured in its
            // parent.
            requireView().findViewById<NestedScrollView>(R.id.furari_point_scroll)
                .smoothScrollTo(
                    0,
                    requireView().findViewById<LinearLayout>(R.id.furari_point_benefit_get_layout).top,
                    2500
                )
        }
    }

    // Action button
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun buttonBenefit() {

        // The dialog is built on each click, so it gets the current first open benefit.
        // listBenefitOpen[0] needs a non-empty list, which holds while setupBenefitOpen keeps this
        // button's block visible.
        requireView().findViewById<TextView>(R.id.furari_point_benefit_button)
            .also {

                it.setOnClickListener {

                    // onClickUse gets the id of the benefit chosen in the dialog and sends it to
                    // the raffle request.
                    benefitDialog = FurariPointBenefitDialog(
                        onClickUse = { id: String ->

                            if (pointModel.lineFlag) {

                                showDialogLine(
                                    pointModel.lineMessage
                                )

                            } else {

                                ProgressBar.show()

                                postFurariPointRaffleRequest(
                                    onSuccess = { message, flagRaffle ->

                                        getFurariPointRequest(
                                            onSuccess = {

                                                ProgressBar.hidden()

                                                benefitDialog?.dismiss()

                                                dialogSlot(
                                                    onTrueRaffle = { setup(true) },
                                                    flagRaffle,
                                                    message
                                                )
                                            },
                                            context
                                        )
                                    },
                                    id,
                                    context
                                )
                            }
                        },
                        m = pointModel.listBenefitOpen[0]
                    )

                    // Assigned just above, so the non-null assertion here always succeeds.
                    benefitDialog!!
                        .show(
                            childFragmentManager,
                            null
                        )
                }
            }
    }

    /**
     * Each click fetches the gift list again, so the dialog never shows stale entries.
     */
    private fun buttonGift() {

        // Tapping a gift entry opens the value the dialog passes back in the external browser.
        requireView().findViewById<TextView>(R.id.furari_point_gift_button)
            .also {

                it.setOnClickListener {

                    // Hidden only in the success callback; nothing in this file hides it on a
                    // failure.
                    ProgressBar.show()

                    getFurariPointGiftRequest(
                        onSuccess = { list ->

                            ProgressBar.hidden()

                            RankingDialog(
                                type = getString(R.string.text413),
                                furariPointList = list,
                                onClick = {

                                    Transaction.browser(
                                        activity,
                                        it
                                    )
                                }
                            ).show(
                                childFragmentManager,
                                null
                            )
                        },
                        context
                    )
                }
            }
    }

    /**
     * Returns the button, though button() ignores the return value. The request uses the button's
     * own context, not the fragment's.
     */
    private fun buttonFriend(): TextView {

        return requireView().findViewById<TextView>(R.id.furari_point_friend_button)
            .also {

                it.setOnClickListener {

                    ProgressBar.show()

                    // Both the code and its message come from the server and go straight to
                    // FurariPointFriendDialog.
                    getFriendCodeRequest(
                        onSuccess = { code, message ->

                            ProgressBar.hidden()

                            FurariPointFriendDialog(
                                code,
                                message
                            ).show(
                                childFragmentManager,
                                null
                            )
                        },
                        it.context
                    )
                }
            }
    }

    /**
     * Same RankingDialog as the gift button with a different type string. No onClick is given, so
     * history rows do nothing when tapped.
     */
    private fun buttonPointHistory() {

        requireView().findViewById<TextView>(R.id.furari_point_history_button)
            .also {

                it.setOnClickListener {

                    ProgressBar.show()

                    getFurariPointHistoryRequest(
                        onSuccess = { list ->

                            ProgressBar.hidden()

                            RankingDialog(
                                type = getString(R.string.text416),
                                furariPointList = list
                            ).show(
                                childFragmentManager,
                                null
                            )
                        },
                        context
                    )
                }
            }
    }

    /**
     * The URL is read from pointModel at click time, so a fetch made after setup still takes
     * effect.
     */
    private fun buttonExplanation() {

        requireView().findViewById<LinearLayout>(R.id.furari_point_explanation_button)
            .also {

                it.setOnClickListener {

                    Transaction.web(
                        activity,
                        pointModel.webExplanation
                    )
                }
            }
    }

    /**
     * Same as the explanation button, but opens the terms URL from the current model.
     */
    private fun buttonTerms() {

        requireView().findViewById<LinearLayout>(R.id.furari_point_terms_button)
            .also {

                it.setOnClickListener {

                    Transaction.web(
                        activity,
                        pointModel.webTerms
                    )
                }
            }
    }

    /**
     * Wires all six buttons. It is called from setup(), so each redraw sets them again against the
     * same pointModel.
     */
    private fun button() {

        // Each helper looks up its button with requireView(), so button() must only run while the
        // view exists.
        buttonBenefit()
        buttonGift()
        buttonFriend()
        buttonPointHistory()
        buttonExplanation()
        buttonTerms()
    }

    // Item
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    // アンケート
    private fun relordEnquet() =
        activity?.let { activity ->

            activity.runOnUiThread {

                /** アンケートエリア */
                requireView().findViewById<LinearLayout>(R.id.furari_point_enquete)
                    .also { triangle ->

                        triangle.removeAllViews()

                        // An empty survey list hides the whole survey section. The container was
                        // cleared just above, so no rows from an earlier draw remain.
                        if (pointModel.listEnquete.size == 0) {

                            requireView().findViewById<LinearLayout>(R.id.furari_point_enquete_layout)
                                .also {

                                    it.visibility = View.GONE
                                }

                        } else {

                            // Shown again here because an earlier draw with an empty list may have
                            // hidden it.
                            requireView().findViewById<LinearLayout>(R.id.furari_point_enquete_layout)
                                .also {

                                    it.visibility = View.VISIBLE
                                }

                            // One FurariPointItem per survey, full width, in model order.
                            pointModel.listEnquete.forEach { model ->

                                triangle.addView(
                                    FurariPointItem(
                                        requireView().findViewById<LinearLayout>(R.id.furari_point_enquete).context
                                    )
                                        .also {
                                            // Full width and content height, so each row fills the
                                            // list's width and grows with its text.
                                            it.layoutParams = LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                            )
                                            // The tap handler captures this row's model, so each
                                            // row opens its own survey.
                                            it.setup(
                                                onClick = {
                                                    if (model.typeEnquete == "0") {
                                                        // typeEnquete "0" opens the in-app rating dialog.
                                                        // Any other value, including an empty one, opens the
                                                        // survey's URL in the in-app web view.
                                                        dialogReview(
                                                            model
                                                        )
                                                    } else {
                                                        // activity here is the non-null one captured by let.
                                                        // If the fragment is detached later, the tap still
                                                        // uses that instance.
                                                        Transaction.web(
                                                            activity,
                                                            model.url
                                                        )
                                                    }
                                                },
                                                data = model
                                            )
                                        }
                                )
                            }
                        }
                    }
            }
        }

    // 獲得特典
    private fun relordBenefitGet() =
        activity?.let { activity ->

            activity.runOnUiThread {

                /** 獲得特典エリア */
                requireView().findViewById<LinearLayout>(R.id.furari_point_benefit_get)
                    .also { triangle ->

                        triangle.removeAllViews()

                        // With no obtained benefits, both the section and its gift button are
                        // hidden.
                        if (pointModel.listBenefitGet.size == 0) {

                            // Both layouts are hidden here; the non-empty branch sets them again
                            // below.
                            requireView().findViewById<LinearLayout>(R.id.furari_point_benefit_get_layout)
                                .also {

                                    it.visibility = View.GONE
                                }

                            // The gift button is hidden along with the empty section.
                            requireView().findViewById<FrameLayout>(R.id.furari_point_gift_button_layout)
                                .also {

                                    it.visibility = View.GONE
                                }

                        } else {

                            // Shown again here because an earlier draw with an empty list may have
                            // hidden it.
                            requireView().findViewById<LinearLayout>(R.id.furari_point_benefit_get_layout)
                                .also {

                                    it.visibility = View.VISIBLE
                                }

                            // Each row opens its model's url in the external browser, not the
                            // in-app web view used for surveys.
                            pointModel.listBenefitGet.forEach { model ->

                                triangle.addView(
                                    FurariPointItem(
                                        requireView().findViewById<LinearLayout>(R.id.furari_point_benefit_get).context
                                    )
                                        .also {
                                            // Same full-width row layout as the survey list.
                                            it.layoutParams = LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                            )
                                            // The click lambda captures this row's model, so each
                                            // row opens its own url.
                                            it.setup(
                                                onClick = {

                                                    Transaction.browser(
                                                        activity,
                                                        model.url
                                                    )
                                                },
                                                data = model
                                            )
                                        }
                                )
                            }

                            // The gift button appears only when there are five or more entries.
                            // For example, 4 entries hide it and 5 show it.
                            if (pointModel.listBenefitGet.size < 5) {

                                // Fewer than five entries hides the gift button.
                                requireView().findViewById<FrameLayout>(R.id.furari_point_gift_button_layout)
                                    .also {

                                        it.visibility = View.GONE
                                    }

                            } else {

                                // Five or more entries shows the gift button.
                                requireView().findViewById<FrameLayout>(R.id.furari_point_gift_button_layout)
                                    .also {

                                        it.visibility = View.VISIBLE
                                    }
                            }
                        }
                    }
            }
        }

    // ポイント履歴
    private fun relordHistory() =
        activity?.let { activity ->

            activity.runOnUiThread {

                /** ポイント履歴エリア */
                requireView().findViewById<LinearLayout>(R.id.furari_point_history)
                    .also { triangle ->

                        triangle.removeAllViews()

                        // Same pattern as the benefit list. An empty history hides the section and
                        // its "more" button.
                        if (pointModel.listHistory.size == 0) {

                            // The history section is hidden when there is no history.
                            requireView().findViewById<LinearLayout>(R.id.furari_point_history_layout)
                                .also {

                                    it.visibility = View.GONE
                                }

                            // The history button is hidden along with the empty section.
                            requireView().findViewById<FrameLayout>(R.id.furari_point_history_button_layout)
                                .also {

                                    it.visibility = View.GONE
                                }

                        } else {

                            // Shown again here because an earlier draw with an empty list may have
                            // hidden it.
                            requireView().findViewById<LinearLayout>(R.id.furari_point_history_layout)
                                .also {

                                    it.visibility = View.VISIBLE
                                }

                            // Rows are filled from the model, but their tap handler is empty.
                            pointModel.listHistory.forEach { model ->

                                triangle.addView(
                                    FurariPointItem(
                                        requireView().findViewById<LinearLayout>(R.id.furari_point_history).context
                                    )
                                        .also {
                                            // Same full-width row layout as the other lists.
                                            it.layoutParams = LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                            )
                                            // Passes the row's model as data; the click does
                                            // nothing.
                                            it.setup(
                                                onClick = {

                                                    // なし
                                                },
                                                data = model
                                            )
                                        }
                                )
                            }

                            // The history button follows the same five-entry threshold. Four rows
                            // hide it and five or more show it.
                            if (pointModel.listHistory.size < 5) {

                                // Fewer than five rows hides the history button.
                                requireView().findViewById<FrameLayout>(R.id.furari_point_history_button_layout)
                                    .also {

                                        it.visibility = View.GONE
                                    }

                            } else {

                                // Five or more rows shows the history button.
                                requireView().findViewById<FrameLayout>(R.id.furari_point_history_button_layout)
                                    .also {

                                        it.visibility = View.VISIBLE
                                    }
                            }
                        }
                    }
            }
        }

    // Reload
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    fun relord() {

        // Each helper posts its own UI-thread task, so relord() may be called from any thread. The
        // three sections are drawn in this order, each from the current pointModel.
        relordEnquet()
        relordBenefitGet()
        relordHistory()
    }

    // Dialog
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun dialogGetPoint(onEndAnim: () -> Unit, message: String) =
        ScaleDialog(
            null,
            null,
            true,
            message,
            "",
            object :
                ScaleDialog.Listener {
                // The ScaleDialog calls this when its animation ends. The fetch and redraw chained
                // in dialogReview then start only after the user has seen the point animation.
                override fun onEndAinmation() {

                    // Runs the caller's follow-up, which in dialogReview fetches the summary and
                    // redraws the screen.
                    onEndAnim()
                }
            },
            furariPointFlag = true
        ).show(
            childFragmentManager,
            null
        )

    /**
     * The slot animation plays whatever the outcome. Only when flagSlot is true does finishing it
     * trigger a fetch, a redraw and onTrueRaffle; when it is false, onTrueSlot does nothing.
     */
    fun dialogSlot(onTrueRaffle: () -> Unit, flagSlot: Boolean, message: String) =
        SlotDialog(
            onTrueSlot = {

                if (flagSlot) {

                    // Shown before the fetch and hidden only after the delayed step below.
                    ProgressBar.show()

                    // The fetch runs again here even though buttonBenefit fetched before opening
                    // the slot dialog.
                    getFurariPointRequest(
                        onSuccess = {

                            relord()

                            // プログレスバーを見せるために待ち時間を設定している
                            activity?.runOnUiThread {

                                // Handler() binds to the calling thread's Looper. It is created
                                // inside runOnUiThread, so the delayed step runs on the main
                                // thread.
                                Handler()
                                    .postDelayed(
                                        {
                                            // onTrueRaffle runs after the bar is hidden. In
                                            // buttonBenefit that means setup(true) scrolls once
                                            // the bar is gone.
                                            ProgressBar.hidden()
                                            // Calls the caller's onTrueRaffle; for a raffle win
                                            // from buttonBenefit that is setup(true), which
                                            // scrolls to the obtained-benefits list.
                                            onTrueRaffle()
                                        },
                                        1000
                                    )
                            }
                        },
                        context
                    )
                }
            },
            flagSlot = flagSlot,
            message = message
        ).show(
            childFragmentManager,
            null
        )

    /**
     * The rating dialog's send starts a chain: post the rating with m.idRally as the survey id,
     * play the point animation with the server's message, then fetch and redraw once the animation
     * ends.
     */
    fun dialogReview(m: FurariPointListModel) =
        FurariPointEnqueteDialog(
            onClickSend = { star: String, enquete: String ->

                ProgressBar.show()

                postFurariPointEnqueteRequest(
                    onSuccess = { message ->

                        ProgressBar.hidden()

                        dialogGetPoint(
                            onEndAnim = {

                                ProgressBar.show()

                                getFurariPointRequest(
                                    onSuccess = {

                                        ProgressBar.hidden()

                                        activity?.also { activity ->

                                            activity.runOnUiThread {

                                                // relord() and setup() run together because a survey
                                                // answer may change the balance, the open benefit
                                                // and all three lists.
                                                relord()
                                                // The screen is redrawn with the refreshed model.
                                                setup()
                                            }
                                        }
                                    },
                                    context
                                )
                            },
                            message
                        )
                    },
                    m.idRally,
                    star,
                    enquete,
                    context
                )
            },
            m = m
        ).show(
            childFragmentManager,
            null
        )

    /**
     * Used when pointModel.lineFlag is set. It shows the server's message instead of running the
     * raffle, with one OK button and no close-button text.
     */
    fun showDialogLine(
        body: String
    ) = ConfirmDialog(
        locationDifferentImageShowFlag = false,
        bodyText = body,
        okButtonText = getString(R.string.text122),
        closseButtonText = null,
        listener = object : ConfirmDialog.Listener {

            // The flag is set before the tab is clicked, so it is already in place for whatever
            // that click starts.
            override fun onApproval(text: String) {

                // Line
                MyPageFragment.flagLine = true

                // 5番目のタブを押す
                val tab = NavigationBar.navigationBar?.get(NavigationBar.SELECT_POSITION_OTHER)

                // The navigation bar may be absent or lack that child, so the click happens only
                // when the tab is found.
                if (tab != null) tab.performClick()
            }
        }
    ).show(
        childFragmentManager,
        null
    )

    // Request
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun getFurariPointRequest(
        onSuccess: () -> Unit,
        context: Context?
    ) = GetFurariPointRequest(
        onSuccess = {

            pointModel = it

            onSuccess()
        },
        context
    )

    /**
     * Passes straight through. onSuccess gets the server message and whether the slot should end
     * in a win.
     */
    private fun postFurariPointRaffleRequest(
        onSuccess: (
            message: String,
            flagAnimSlot: Boolean
        ) -> Unit,
        idBenefit: String,
        context: Context?
    ) = PostFurariPointRaffleRequest(
        onSuccess,
        idBenefit,
        context
    )

    /**
     * The id given here is the survey's idRally, sent with the star rating and answer text.
     */
    private fun postFurariPointEnqueteRequest(
        onSuccess: (
            message: String
        ) -> Unit,
        idEnquete: String,
        star: String,
        enquete: String,
        context: Context?
    ) = PostFurariPointEnqueteRequest(
        onSuccess,
        idEnquete,
        star,
        enquete,
        context
    )

    /**
     * Passes straight through; the code and message go to the caller's callback unchanged.
     */
    private fun getFriendCodeRequest(
        onSuccess: (
            code: String,
            message: String
        ) -> Unit,
        context: Context?
    ) = GetFriendCodeRequest(
        onSuccess,
        context
    )

    /**
     * Returns the gift list as FurariPointListModel rows for RankingDialog.
     */
    private fun getFurariPointGiftRequest(
        onSuccess: (
            listFurariPointModel: List<FurariPointListModel>
        ) -> Unit,
        context: Context?
    ) = GetFurariPointgiftRequest(
        onSuccess,
        context
    )

    /**
     * Same list type as the gift request, used for the history dialog.
     */
    private fun getFurariPointHistoryRequest(
        onSuccess: (
            listFurariPointModel: List<FurariPointListModel>
        ) -> Unit,
        context: Context?
    ) = GetFurariPointHistoryRequest(
        onSuccess,
        context
    )
}
