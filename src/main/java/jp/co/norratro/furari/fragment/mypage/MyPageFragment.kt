/*
 * Builds the user's my page screen: score and rank, ranking lists, account linkage state, settings
 * rows and links, and the listeners that open each related screen or dialog. Data comes in through
 * two chained requests: the page request replaces the model `m`, then the email status request
 * writes the mail address and the LINE and mail flags into that same model, and only then does
 * `setup()` fill the views and register listeners. The static `flagResume` is set before many
 * navigations so that `onResume` runs the same two-request reload when the user comes back. The
 * static `flagLine` makes the next view creation or reload open the LINE certification screen
 * once.
 */
package jp.co.norratro.furari.fragment.mypage

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.MapButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.RankingHistoryItem
import jp.co.norratro.furari.customview.RankingItem
import jp.co.norratro.furari.customview.ReadButton
import jp.co.norratro.furari.customview.ShareButton
import jp.co.norratro.furari.dialog.BottomSheetDialog
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.RankingDialog
import jp.co.norratro.furari.fragment.first.CertificationFragment
import jp.co.norratro.furari.fragment.home.RallyDetailFragment
import jp.co.norratro.furari.fragment.others.AccountRelatedFragment
import jp.co.norratro.furari.fragment.others.OthersFragment
import jp.co.norratro.furari.fragment.others.AppInformationFragment
import jp.co.norratro.furari.fragment.others.GeofenceSettingFragment
import jp.co.norratro.furari.fragment.others.PushuNotificationSettingFragment
import jp.co.norratro.furari.okhttp.api.AccountRelatedRequest
import jp.co.norratro.furari.okhttp.api.GetMyPageRequest
import jp.co.norratro.furari.okhttp.api.GetRankingRequest
import jp.co.norratro.furari.okhttp.api.GetRegistEmailRequest
import jp.co.norratro.furari.okhttp.api.GetRegistLineRequest
import jp.co.norratro.furari.okhttp.api.SecretJoinRequest
import jp.co.norratro.furari.recyclerview.model.MyPageModel
import jp.co.norratro.furari.recyclerview.model.RankingModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.Permission
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device

/**
 * Several entry points (`show`, view recreation, resume) use the same order: page request first,
 * email status second, UI work last. Reversing the two requests would lose the email fields,
 * because the page request replaces the whole model.
 */
class MyPageFragment : Fragment(R.layout.fragment_my_page) {
    /**
     * Static flags shared by every instance and read on view creation and resume. Each is cleared
     * before it is acted on, so each request to reload or to open LINE certification takes effect
     * once.
     */
    companion object {
        var flagResume = false
        var flagLine = false
    }

    /**
     * Starts as an empty model in every new instance. It is filled only by `getMyPageRequest` and
     * `getStatuEmailRequest`, so a recreated fragment must fetch again before its views show real
     * data.
     */
    private var m = MyPageModel()

    /**
     * Loads the data before the fragment is shown, so `onViewCreated` with no saved state can call
     * `setup()` straight away. A context that is not an `AppCompatActivity` starts no request and
     * returns null. Otherwise it returns the same activity right away, while the replace happens
     * later in the email status callback.
     */
    fun show(c: Context): AppCompatActivity? {
        if(c is AppCompatActivity) {
            ProgressBar.show()
            getMyPageRequest({
                getStatuEmailRequest({
                    ProgressBar.hidden()
                    Transaction.resetReplace(this, c.supportFragmentManager)
                }, c)
            }, c)
            return c
        }
        return null
    }

    /**
     * The saved bundle is passed to `BundleManager` only when one exists, and that happens only on
     * recreation. `onSaveInstanceState` passes the outgoing bundle to the same constructor.
     */
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        b?.let{ BundleManager(it) }
    }

    override fun onSaveInstanceState(b: Bundle) {
        super.onSaveInstanceState(b)
        BundleManager(b)
    }

    /**
     * The four floating buttons are hidden on every view creation. With no saved state the model
     * was already loaded by `show`. With saved state this is a new instance with an empty model,
     * so the data is fetched again and `setup()` runs on the UI thread when it arrives.
     */
    override fun onViewCreated(v: View, b: Bundle?) {
        super.onViewCreated(v, b)
        QrScanButton.hidden()
        ReadButton.hidden()
        MapButton.hidden()
        ShareButton.hidden()
        if(b == null) {
            setup()
        } else {
            ProgressBar.show()
            getMyPageRequest({
                getStatuEmailRequest({
                    ProgressBar.hidden()
                    activity?.runOnUiThread { setup() }
                }, context)
            }, context)
        }

        // The certification callback sets `flagResume` before popping back, so coming back here
        // reloads the page through `onResume`.
        if(flagLine) {
            flagLine = false
            CertificationFragment().transaction({
                flagResume = true
                fragmentManager?.popBackStack()
            }, CertificationFragment.LAYOUT_LINE_MY_PAGE, null, context, true)
        }
    }

    /**
     * Reloads only when a navigation set `flagResume`. Clearing it first means one return triggers
     * one reload. The reload hides the buttons again, rebuilds the views, and consumes `flagLine`
     * in the same way as `onViewCreated`. This callback does not set `flagResume`.
     */
    override fun onResume() {
        super.onResume()
        if(flagResume) {
            flagResume = false
            ProgressBar.show()
            getMyPageRequest({
                getStatuEmailRequest({
                    ProgressBar.hidden()
                    activity?.runOnUiThread {
                        QrScanButton.hidden()
                        ReadButton.hidden()
                        MapButton.hidden()
                        ShareButton.hidden()

                        setup()

                        if(flagLine) {
                            flagLine = false
                            CertificationFragment().transaction({
                                fragmentManager?.popBackStack()
                            }, CertificationFragment.LAYOUT_LINE_MY_PAGE, null, context, true)
                        }
                    }
                }, context)
            }, context)
        }
    }

    // スコア・ランク
    // *******************************************************************************************
    private fun setupScore() {
        // ユーザ名
        requireView().findViewById<TextView>(R.id.my_page_name).text = m.name
        // スコア・移動距離
        requireView().findViewById<TextView>(R.id.my_page_score).text = m.pointAndKm

        // 現在のランク
        val image = requireView().findViewById<ImageView>(R.id.my_page_rank)
        // The rank image is chosen from the rank status string in the model, not from the rank
        // number shown below it.
        setScoreImage(image, m)

        // 順位
        requireView().findViewById<TextView>(R.id.my_page_number).text = m.rank

        // `my_page_day` shows `m.time` as given. The next line renders the `text311` resource
        // through `Html`.
        requireView().findViewById<TextView>(R.id.my_page_day).text = m.time

        requireView().findViewById<TextView>(R.id.my_page_lang_01).text = Html().set(getString(R.string.text311))
    }
    /**
     * Maps the status string to a badge. For example, "ゴールド" selects the gold drawable. Any value
     * outside the four listed names, including an empty one, falls back to the regular badge.
     */
    private fun setScoreImage(view: ImageView, model: MyPageModel) {
        val image = when(model.statu) {
            "ダイヤモンド" -> R.drawable.image_rank_user_diamond
            "ゴールド" -> R.drawable.image_rank_user_gold
            "シルバー" -> R.drawable.image_rank_user_silver
            "ブロンズ" -> R.drawable.image_rank_user_bronze
            else -> R.drawable.image_rank_user_regular
        }
        view.setImageResource(image)
    }

    // ランキング
    // *******************************************************************************************
    private fun setupRanking() {
        // The container is cleared first because `setup()` runs again on every reload. Without the
        // clear, each return would add another copy of the rows. An empty list leaves the
        // container empty.
        requireView().findViewById<LinearLayout>(R.id.my_page_ranking).removeAllViews()
        // One `RankingItem` is created per model entry, in list order. Each item is full width
        // with its height from its content.
        for(ranking in m.listRanking) {
            val ranking_item = RankingItem(requireView().findViewById<LinearLayout>(R.id.my_page_ranking).context)
            ranking_item.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            ranking_item.setup(ranking)
            requireView().findViewById<LinearLayout>(R.id.my_page_ranking).addView(ranking_item)
        }
    }

    // ランキング履歴
    // *******************************************************************************************
    private fun setupRankingHistory() {
        // Cleared first for the same reload reason as the ranking list. The history rows are built
        // from `m.listHistory`.
        requireView().findViewById<LinearLayout>(R.id.my_page_ranking_history).removeAllViews()
        for(ranking in m.listHistory) {
            val ranking_item = RankingHistoryItem(requireView().findViewById<LinearLayout>(R.id.my_page_ranking).context)
            ranking_item.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            ranking_item.setup(ranking)
            requireView().findViewById<LinearLayout>(R.id.my_page_ranking_history).addView(ranking_item)
        }
    }

    // アカウント - LINE｜メール
    // *******************************************************************************************
    private fun setupStatuAccount() {
        // LINE linkage takes priority. When `flagLine` and `flagMenu` are both true, the LINE
        // layout is shown and the mail address is not. Only when both are false does the
        // unregistered layout appear.
        if(m.flagLine) setStatuAccountLineTrue()
        else if(m.flagMenu) setStatuAccountMailTrue()
        else setStatuAccountNot()
    }
    /**
     * Unregistered state: the LINE row is hidden, while the mail, password and password reset rows
     * are shown with their own titles. The mail address text is hidden because there is no address
     * to show.
     */
    private fun setStatuAccountNot() {
        requireView().findViewById<LinearLayout>(R.id.my_page_line).visibility = View.GONE
        requireView().findViewById<View>(R.id.my_page_line_line).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.my_page_change_mail).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.my_page_change_mail_line).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.my_page_change_pass).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.my_page_change_pass_line).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.my_page_reset_pass).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.my_page_reset_pass_line).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.my_page_change_mail_statu).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.my_page_change_mail_title).text = getString(R.string.text459)

        requireView().findViewById<TextView>(R.id.my_page_change_pass_title).text = getString(R.string.text08)
    }
    /**
     * Mail registered state: the LINE row is shown with the `text458` label so that linking is
     * still offered. Password reset is hidden. The mail row shows the registered address from
     * `m.mail`.
     */
    private fun setStatuAccountMailTrue() {
        requireView().findViewById<LinearLayout>(R.id.my_page_line).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.my_page_line_line).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.my_page_change_mail).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.my_page_change_mail_line).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.my_page_change_pass).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.my_page_change_pass_line).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.my_page_reset_pass).visibility = View.GONE
        requireView().findViewById<View>(R.id.my_page_reset_pass_line).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.my_page_change_mail_statu).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.my_page_change_mail_title).text = getString(R.string.text190)

        requireView().findViewById<TextView>(R.id.my_page_change_pass_title).text = getString(R.string.text09)

        requireView().findViewById<TextView>(R.id.my_page_change_mail_statu).text = m.mail
        requireView().findViewById<TextView>(R.id.my_page_line_statu).text = getString(R.string.text458)

    }
    /**
     * LINE linked state: only the LINE row is left visible. Its `text457` label also works as
     * state, because the LINE row's click listener compares against it and does nothing when it
     * matches.
     */
    private fun setStatuAccountLineTrue() {
        requireView().findViewById<LinearLayout>(R.id.my_page_line).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.my_page_line_line).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.my_page_change_mail).visibility = View.GONE
        requireView().findViewById<View>(R.id.my_page_change_mail_line).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.my_page_change_pass).visibility = View.GONE
        requireView().findViewById<View>(R.id.my_page_change_pass_line).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.my_page_reset_pass).visibility = View.GONE
        requireView().findViewById<View>(R.id.my_page_reset_pass_line).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.my_page_change_mail_statu).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.my_page_line_statu).text = getString(R.string.text457)
    }


    // その他
    // *******************************************************************************************
    private fun setupStatuOther() {
        // If the fragment has no activity, `gps` is not called and the status text is set to null.
        requireView().findViewById<TextView>(R.id.my_page_language_statu).text = Device.langType
        requireView().findViewById<TextView>(R.id.my_page_gps_statu).text = activity?.let { gps(it) }
    }

    /**
     * Returns one of three labels: `text212` when location is fully granted, `text214` when it is
     * partly granted, and `text213` when it is not granted.
     */
    private fun gps(activity: Activity): String  {
        return when {
            // Up to P, where there is no background permission, only fine location is checked.
            // From Q background location counts as full permission and fine location alone as a
            // partial one. The else branch returns an empty string but no SDK level reaches it.
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> {
                if(Permission.check(activity, Manifest.permission.ACCESS_FINE_LOCATION)) activity.getString(R.string.text212)
                else activity.getString(R.string.text213)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 -> {
                if(Permission.check(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) activity.getString(R.string.text212)
                else {
                    if(Permission.check(activity, Manifest.permission.ACCESS_FINE_LOCATION)) activity.getString(R.string.text214)
                    else activity.getString(R.string.text213)
                }
            }
            else -> ""
        }
    }

    // 共通
    // *******************************************************************************************
    internal fun setup() {
        // Fills the views from `m` and then registers the listeners, so everything reflects the
        // model loaded just before this call. It must not run before both requests have finished,
        // or the account section shows the empty model's state.
        setupScore()
        setupRanking()
        setupRankingHistory()
        setupStatuAccount()
        setupStatuOther()
        button()
        // Error code 312 sets OthersFragment's flag and opens tab 4, which is this page: the mail
        // registration it asks for opens here, as OthersFragment's mail row did.
        if (OthersFragment.mailRegistrationFlag) {
            // The flag is cleared before the check, so the registration screen is considered once.
            // It opens only when no mail address is registered yet.
            OthersFragment.mailRegistrationFlag = false
            if (m.mail.isEmpty()) AccountRelatedFragment().transaction(context, AccountRelatedFragment.LAYOUT_REGISTRATION)
        }
        // The `app_icon` extra opens the icon screen once. It is set back to false on the intent,
        // so later `setup()` calls from reloads or recreation do not open it again.
        activity?.let { it.intent?.let { intent ->
            if(intent.getBooleanExtra("app_icon", false)) {
                activity?.intent?.putExtra("app_icon", false)
                IconFragment().transaction(m.appIcon, m.appIconEnable, context)
            }
        }}
    }

    /**
     * Runs inside every `setup()`, so each reload replaces the previous listeners with ones bound
     * to the new model.
     */
    private fun button() {
        // listeners keep the model current at registration time
        val model = m
        // `urlContact` holds the `url_lead` string. The contact row below reads `model.urlContact`
        // instead.
        val urlContact = getString(R.string.url_lead)

        // 名前変更
        requireView().findViewById<TextView>(R.id.my_page_name).setOnClickListener {
            // Set before navigating so that the name change is shown when the user returns,
            // through the `onResume` reload.
            flagResume = true
            AccountRelatedFragment().transaction(context, AccountRelatedFragment.LAYOUT_PROFILE)
        }

        // 現在のランク
        requireView().findViewById<ImageView>(R.id.my_page_rank).setOnClickListener {
            // The rank explanation is built locally and not fetched. It has five rows with
            // alternating `color20` and `color21`. The four upper ranks pass the thresholds 100,
            // 50, 30 and 10 into `text308`, and the lowest rank uses `text309`.
            val listRanking: MutableList<RankingModel> = mutableListOf(
                    RankingModel(R.color.color20, "",
                            "ダイヤモンド",
                            "", "", getString(R.string.text308, "100"), "",
                            getString(R.string.text303)),
                    RankingModel(R.color.color21, "",
                            "ゴールド",
                            "", "", getString(R.string.text308, "50"), "",
                            getString(R.string.text304)),
                    RankingModel(R.color.color20, "",
                            "シルバー",
                            "", "", getString(R.string.text308, "30"), "",
                            getString(R.string.text305)),
                    RankingModel(R.color.color21, "",
                            "ブロンズ",
                            "", "", getString(R.string.text308, "10"), "",
                            getString(R.string.text306)),
                    RankingModel(R.color.color20, "",
                            "レギュラー",
                            "", "", getString(R.string.text309), "",
                            getString(R.string.text307))
            )
            // This dialog is opened with "0" and the five local rows. The top-100 dialog below is
            // opened with "1" and the fetched list.
            RankingDialog("0", listRanking).show(childFragmentManager, null)
        }

        // ランキング100名
        requireView().findViewById<TextView>(R.id.my_page_ranking_button).setOnClickListener {
            // The progress bar stays visible until the ranking request calls back. After that the
            // dialog is shown with whatever list the callback delivers.
            ProgressBar.show()
            getRankingRequest({ listRanking ->
                ProgressBar.hidden()
                RankingDialog("1", listRanking).show(childFragmentManager, null)
            }, context)
        }


        // メール
        // ---------------------------------------------------------------------
        // メール変更
        requireView().findViewById<LinearLayout>(R.id.my_page_change_mail).setOnClickListener {
            // When mail is registered (`flagMenu`), the mail change screen opens directly.
            // Otherwise the bottom sheet offers LINE or `text36`. Choosing `text36` opens mail
            // registration, and any other choice opens LINE certification.
            flagResume = true
            // This reads the `model` captured when the listener was registered. The check is
            // current because listeners are registered again after each reload.
            if(model.flagMenu) {
                AccountRelatedFragment().transaction(context, AccountRelatedFragment.LAYOUT_CHANGE_EMAIL)
            } else {
                fun function(method: String) {
                    if(method == getString(R.string.text36)) {
                        AccountRelatedFragment().transaction(context, AccountRelatedFragment.LAYOUT_REGISTRATION)
                    } else {
                        CertificationFragment().transaction({
                            fragmentManager?.popBackStack()
                        }, CertificationFragment.LAYOUT_LINE_MY_PAGE, null, context, true)
                    }
                }
                bottomSheetDialog(::function, getString(R.string.text460))
            }
        }

        // パスワード変更
        requireView().findViewById<LinearLayout>(R.id.my_page_change_pass).setOnClickListener {
            // Same choice as the mail row, but the `text36` option opens `LAYOUT_INHERIT` instead
            // of registration.
            flagResume = true
            if(model.flagMenu) {
                AccountRelatedFragment().transaction(context, AccountRelatedFragment.LAYOUT_CHANGE_PASSWORD)
            } else {
                fun function(method: String) {
                    if(method == getString(R.string.text36)) {
                        AccountRelatedFragment().transaction(context, AccountRelatedFragment.LAYOUT_INHERIT)
                    } else {
                        CertificationFragment().transaction({
                            fragmentManager?.popBackStack()
                        }, CertificationFragment.LAYOUT_LINE_MY_PAGE, null, context, true)
                    }
                }
                bottomSheetDialog(::function, getString(R.string.text348))
            }
        }

        // パスワードリセット
        requireView().findViewById<LinearLayout>(R.id.my_page_reset_pass).setOnClickListener {
            // This row does not set `flagResume`, so returning from the reset screen does not
            // reload the page.
            AccountRelatedFragment().transaction(context, AccountRelatedFragment.LAYOUT_RESET_PASSWORD)
        }

        // プロフィール情報変更
        requireView().findViewById<LinearLayout>(R.id.my_page_change_profile).setOnClickListener {
            flagResume = true
            AccountRelatedFragment().transaction(context, AccountRelatedFragment.LAYOUT_PROFILE)
        }


        // LINE
        // ---------------------------------------------------------------------
        requireView().findViewById<LinearLayout>(R.id.my_page_line).setOnClickListener {
            // Compares the visible label with `text457`, which `setStatuAccountLineTrue` sets. A
            // linked account therefore ignores taps, and any other state opens LINE certification,
            // whose completion sets `flagResume` before popping back.
            if(!(requireView().findViewById<TextView>(R.id.my_page_line_statu).text == getString(R.string.text457))) {
                CertificationFragment().transaction({
                    flagResume = true
                    fragmentManager?.popBackStack()
                }, CertificationFragment.LAYOUT_LINE_MY_PAGE, null, context, true)
            }
        }


        // 言語
        // ---------------------------------------------------------------------
        requireView().findViewById<LinearLayout>(R.id.my_page_language).setOnClickListener {
            // The language and location rows set `flagResume`, so their status texts in
            // `setupStatuOther` are refreshed when the user returns. The push notification and
            // icon rows do not.
            flagResume = true
            LangFragment().transaction(context)
        }
        // 位置情報
        requireView().findViewById<LinearLayout>(R.id.my_page_gps).setOnClickListener {
            flagResume = true
            GeofenceSettingFragment().transaction(context)
        }
        // プッシュ通知
        requireView().findViewById<LinearLayout>(R.id.my_page_push).setOnClickListener {
            PushuNotificationSettingFragment().transaction(context)
        }
        // アイコン
        requireView().findViewById<LinearLayout>(R.id.my_page_icon).setOnClickListener {
            // The icon screen gets the icon values from the model captured at registration, the
            // same values the `app_icon` intent path uses.
            IconFragment().transaction(model.appIcon, model.appIconEnable, context)
        }


        // アプリとは？
        // ---------------------------------------------------------------------
        requireView().findViewById<LinearLayout>(R.id.my_page_app).setOnClickListener { Transaction.web(activity, model.urlApp) }
        // ランキングルールとは？
        requireView().findViewById<LinearLayout>(R.id.my_page_ranking_rule).setOnClickListener { Transaction.web(activity, model.urlRank) }
        // よくある質問
        requireView().findViewById<LinearLayout>(R.id.my_page_question).setOnClickListener { Transaction.web(activity, model.urlQuestion) }
        // お問い合わせ
        requireView().findViewById<LinearLayout>(R.id.my_page_contact).setOnClickListener { Transaction.web(activity, model.urlContact + getString(R.string.url_contact, Device.identificationId, Device.model, Device.os, Device.appVersion)) }
        // 利用規約
        requireView().findViewById<LinearLayout>(R.id.my_page_terms).setOnClickListener { Transaction.web(activity, model.urlTerms) }
        // プライバシーポリシー
        requireView().findViewById<LinearLayout>(R.id.my_page_policy).setOnClickListener { Transaction.web(activity, model.urlPolicy) }
        // アプリインフォメーション
        requireView().findViewById<LinearLayout>(R.id.my_page_version).setOnClickListener { AppInformationFragment().transaction(context) }

        // シークレットコード
        // ---------------------------------------------------------------------
        requireView().findViewById<LinearLayout>(R.id.my_page_code).setOnClickListener {
            // Two-step flow. The first dialog's approval text is used as the code for the join
            // request. When that request succeeds, a second dialog with no close button appears,
            // and approving it opens the rally detail for the returned rally id. The progress bar
            // is hidden only in the success callback.
            fun function(text: String){
                ProgressBar.show()
                postSecretJoinRequest({ rallyId ->
                    ProgressBar.hidden()
                    confirmDialog({
                        RallyDetailFragment().transaction(context, rallyId)
                    }, getString(R.string.text131), getString(R.string.text122), null)
                }, text)
            }
            confirmDialog(::function, getString(R.string.text118), getString(R.string.text122), getString(R.string.text60))
        }

        // アカウント削除
        // ---------------------------------------------------------------------
        requireView().findViewById<LinearLayout>(R.id.my_page_delete).setOnClickListener {
            AccountRelatedFragment().transaction(context, AccountRelatedFragment.LAYOUT_DELETE)
        }


    }


    // ダイアログ
    // *******************************************************************************************
    internal fun confirmDialog(onApproval: (String) -> Unit, bodyText: String, okButtonText: String, closseButtonText: String?) {
        // Adapts a plain lambda to `ConfirmDialog.Listener`. The dialog is shown in the child
        // fragment manager, so it belongs to this fragment. A null close-button text is passed
        // through unchanged.
        ConfirmDialog(false, bodyText, okButtonText, closseButtonText, object : ConfirmDialog.Listener {
            override fun onApproval(text: String) {
                onApproval.invoke(text)
            }
        }).show(childFragmentManager, null)
    }
    /**
     * Offers two choices, "LINE" and `text36`. The chosen string comes back to `onMethod`, and
     * callers compare it against `text36` to decide which screen to open.
     */
    private fun bottomSheetDialog(onMethod: (String) -> Unit, title: String) {
        BottomSheetDialog("LINE", getString(R.string.text36), object : BottomSheetDialog.Listener {
            override fun onApproval(method: String) {
                onMethod.invoke(method)
            }
        }, title).show(childFragmentManager, null)
    }


    // リクエスト
    // *******************************************************************************************
    internal fun postSecretJoinRequest(onSuccess: (String) -> Unit, text: String) = SecretJoinRequest(context, text, object: SecretJoinRequest.Listener {
        // Forwards only the rally id from a successful join to the caller.
        override fun onSuccess(rallyId: String) {
            onSuccess.invoke(rallyId)
        }
    })
    /**
     * Replaces the whole model with the received one before calling back. Any email fields written
     * earlier are lost, which is why the email status request always runs after this one.
     */
    private fun getMyPageRequest(onSuccess: () -> Unit, context: Context?) = GetMyPageRequest({ myPageModel: MyPageModel ->
        m = myPageModel
        onSuccess.invoke()
    }, context)

    /**
     * Passes the caller's callback straight through to `GetRankingRequest`, with no change to the
     * list.
     */
    private fun getRankingRequest(onSuccess: (List<RankingModel>) -> Unit, context: Context?) = GetRankingRequest(onSuccess, context)
    /**
     * Writes into the current model in place. Only the exact string "true" sets a flag, so values
     * such as "TRUE", "1" or an empty string all give false.
     */
    private fun getStatuEmailRequest(onSuccess: () -> Unit, c: Context?) = GetRegistEmailRequest(c, object: GetRegistEmailRequest.Listener {
        override fun onSuccess(mail: String, flagMenu: String, flagLine: String) {
            m.mail = mail
            m.flagMenu = flagMenu == "true"
            m.flagLine = flagLine == "true"
            onSuccess.invoke()
        }
    })
    /**
     * Forwards the URL received from the LINE registration request to the caller.
     */
    private fun getStatuLineRequest(onSuccess: (String) -> Unit) = GetRegistLineRequest(context, object: GetRegistLineRequest.Listener{
        override fun onSuccess( url: String) {
            onSuccess.invoke(url)
        }
    })

    /**
     * Builds an `AccountRelatedRequest` for the `api/auth/registered_mail_release` path with two
     * empty string arguments. The success message is dropped, and only the callback is invoked.
     */
    private fun postDeleteMailRequest(onSuccess: () -> Unit) = AccountRelatedRequest(context, "api/auth/registered_mail_release", "", "", object: AccountRelatedRequest.Listener {
        override fun onSuccess(message: String) {
            onSuccess.invoke()
        }
    })
}
