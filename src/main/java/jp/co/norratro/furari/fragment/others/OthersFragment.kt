/*
 * Builds the "others" settings screen and wires each row on it. onViewCreated calls setup, which
 * checks connectivity and Device.onlineFlag. Offline, it fills the screen with placeholders.
 * Online, it asks the server for the registered mail, account status flag and LINE flag, then on
 * the UI thread runs setupMailView, setupLineView, button and setupIsRegistrationMail in that
 * order. The companion mailRegistrationFlag is class-level state that other code can set so the
 * mail row is clicked once after loading. Account release and invitation-code join each go through
 * a confirm dialog and, on success, show a second dialog.
 */
package jp.co.norratro.furari.fragment.others

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.get
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.MapButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.ReadButton
import jp.co.norratro.furari.customview.ShareButton
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.fragment.home.RallyDetailFragment
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.AccountRelatedRequest
import jp.co.norratro.furari.okhttp.api.GetRegistEmailRequest
import jp.co.norratro.furari.okhttp.api.GetRegistLineRequest
import jp.co.norratro.furari.okhttp.api.SecretJoinRequest
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device

/**
 * Every view lookup below goes through requireView, so these helpers work only after the layout
 * given here is inflated, from onViewCreated on.
 */
class OthersFragment : Fragment(R.layout.fragment_others) {

    /**
     * Members here belong to the class, not an instance, so a value set before the fragment is
     * created is still seen when it loads.
     */
    companion object {
        // When set, the mail registration entry is opened once after the view is set up
        var mailRegistrationFlag = false
    }

    /**
     * If context is not an AppCompatActivity, the safe cast gives null, nothing is replaced, and
     * null is returned. Otherwise resetReplace gets this fragment and the activity's
     * supportFragmentManager, and the activity is returned.
     */
    fun transaction(context: Context?): AppCompatActivity? {
        return (context as? AppCompatActivity)?.apply {
            Transaction.resetReplace(
                fragment = this@OthersFragment,
                fragmentManager = supportFragmentManager)
        }
    }

    /////////////////////////////
    /*　　Override 再定義　　  */
    ////////////////////////////
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs here rather than earlier because every helper it calls needs requireView to
        // return the inflated layout.
        setup()
    }

    /////////////////
    /*　　Set up  */
    ////////////////
    private fun setupIsRegistrationMail(self: OthersFragment) {
        // Only the online branch of setup calls this, so a flag set while offline stays set until
        // a later online load.
        if (mailRegistrationFlag) {
            // The flag is cleared before the click so the automatic open happens once per time it
            // is set.
            mailRegistrationFlag = false
            // performClick runs whatever listener setupMailView just installed: the registration
            // screen when the mail is empty, or a do-nothing listener when an address is
            // registered.
            self.requireView().findViewById<FrameLayout>(R.id.others_mail_layout).performClick()
        }
    }

    private fun setupMailView(self: OthersFragment, mail: String) {
        // An empty string means no address is registered: show text197, show the arrow, and open
        // registration on tap. The offline path passes "Unknown", which is non-empty, so that word
        // is shown as the address, the arrow is hidden and the row does nothing.
        when (mail.isEmpty()) {
            true -> {
                self.requireView().findViewById<TextView>(R.id.others_mail).apply { text = self.getString(R.string.text197) }
                self.requireView().findViewById<View>(R.id.others_mail_arrow).apply { visibility = View.VISIBLE }
                self.requireView().findViewById<FrameLayout>(R.id.others_mail_layout).apply {
                    setOnClickListener {
                        AccountRelatedFragment().transaction(self.context, AccountRelatedFragment.LAYOUT_REGISTRATION)
                    }
                }
            }
            else -> {
                self.requireView().findViewById<TextView>(R.id.others_mail).apply { text = mail }
                self.requireView().findViewById<View>(R.id.others_mail_arrow).apply { visibility = View.GONE }
                self.requireView().findViewById<FrameLayout>(R.id.others_mail_layout).apply {
                    // The row stays clickable but does nothing once an address exists.
                    setOnClickListener {
                        // Nop
                    }
                }
            }
        }
    }

    private fun setupLineView(self: OthersFragment, lineFlag: String) {
        // The offline path passes an empty flag, so the LINE row keeps its layout defaults and
        // gets no listener here.
        when (lineFlag.isEmpty()) {
            true -> {
                // Nop
            }
            else -> {
                // Only the exact string "true" counts as linked. Any other non-empty value, such
                // as "false" or "1", takes the unlinked branch with text238 and a working button.
                when (lineFlag) {
                    "true" -> {
                        self.requireView().findViewById<TextView>(R.id.others_line).apply { text = self.getString(R.string.text239) }
                        self.requireView().findViewById<View>(R.id.others_line_arrow).apply { visibility = View.GONE }
                        self.requireView().findViewById<LinearLayout>(R.id.others_line_button).apply {
                            setOnClickListener {
                                // Nop
                            }
                        }
                    }
                    else -> {
                        self.requireView().findViewById<TextView>(R.id.others_line).apply { text = self.getString(R.string.text238) }
                        self.requireView().findViewById<View>(R.id.others_line_arrow).apply { visibility = View.VISIBLE }
                        self.requireView().findViewById<LinearLayout>(R.id.others_line_button).apply {
                            setOnClickListener {
                                // The progress bar is shown before the request and hidden inside
                                // its success callback.
                                ProgressBar.show()
                                // The server returns only a path or suffix, which is joined to
                                // url_lead. For example, lead "L/" plus returned "x" opens "L/x".
                                self.getRegistLineRequest { url ->
                                    ProgressBar.hidden()
                                    Transaction.web(
                                        activity = self.activity,
                                        url = "${self.getString(R.string.url_lead)}${url}")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setup() {
        // mail
        when (isOffline() || !Device.onlineFlag) {
            true -> {
                // Offline
                setupMailView(this, "Unknown")
                // The empty LINE flag and the empty status flag below make setupLineView skip the
                // row and make button hide the account, invitation and delete sections.
                setupLineView(this, "")
                button("")
            }
            else -> {
                ProgressBar.show()
                // The callback touches views, so its work is posted with runOnUiThread. If the
                // fragment has no activity when the response arrives, the safe call skips the
                // whole update.
                getRegistEmailRequest { mail, statusFlag, lineFlag ->
                    activity?.runOnUiThread {
                        ProgressBar.hidden()
                        // Mail
                        setupMailView(this, mail)
                        // Steps run in this order for a reason. setupIsRegistrationMail comes last
                        // because its performClick needs the mail row's listener, which
                        // setupMailView sets first.
                        setupLineView(this, lineFlag)
                        // Button Set
                        button(statusFlag)
                        // This call exists only on the online path, after all rows are wired.
                        setupIsRegistrationMail(this)
                    }
                }
            }
        }
    }

    /**
     * The statusFlag is the server's account status: an empty value means it is unknown (offline).
     * "false" and other values are handled by buttonAccountSetting.
     */
    private fun button(statusFlag: String) {
        // Every web row except contact is built as this lead followed by a path resource.
        val beginningUrl = "${getString(R.string.url_lead)}"

        // HIDDEN
        buttonHidden()

        // About App
        buttonAppUsage(this, beginningUrl)
        // The about-app rows are wired whatever the status flag is, so they also work on the
        // offline screen.
        buttonAppTerms(this, beginningUrl)
        buttonAppPrivacy(this, beginningUrl)
        buttonAppStatu(this)
        buttonFaq(this, beginningUrl)
        buttonContact(this)

        // Account
        when (statusFlag.isEmpty()) {
            // An empty flag hides the account, invitation and delete sections.
            true -> {
                this.requireView().findViewById<LinearLayout>(R.id.others_account_layout).apply {
                    visibility = View.GONE
                }
                this.requireView().findViewById<LinearLayout>(R.id.others_invitation_layout).apply {
                    visibility = View.GONE
                }
                this.requireView().findViewById<LinearLayout>(R.id.others_delete_layout).apply {
                    visibility = View.GONE
                }
            }
            else -> {
                // For a non-empty flag, these sections keep the visibility set in the layout. This
                // branch only sets their text and listeners.
                buttonProfileSetting(this)
                buttonPushSetting(this)
                buttonGiofenceSetting(this)
                buttonAccountSetting(statusFlag, this)
                buttonInvitationCode(this)
                buttonAccountDeleteView(this)
            }
        }

    }

    /**
     * Hides the map, QR scan, share and read buttons on every setup, whether online or offline.
     */
    private fun buttonHidden() {
        MapButton.hidden()
        QrScanButton.hidden()
        ShareButton.hidden()
        ReadButton.hidden()
    }

    /** About App **/
    private fun buttonAppUsage(self: OthersFragment, urlLead: String) {
        // The target is urlLead plus the url_method resource, opened through Transaction.web with
        // the current activity.
        self.requireView().findViewById<LinearLayout>(R.id.others_button_method).apply {
            setOnClickListener {
                Transaction.web(
                    activity = self.activity,
                    url = "${urlLead}${self.getString(R.string.url_method)}")
            }
        }
    }

    private fun buttonAppTerms(self: OthersFragment, urlLead: String) {
        self.requireView().findViewById<LinearLayout>(R.id.others_button_terms).apply {
            setOnClickListener {
                Transaction.web(
                    activity = self.activity,
                    url = "${urlLead}${self.getString(R.string.url_therms)}")
            }
        }
    }

    private fun buttonAppPrivacy(self: OthersFragment, urlLead: String) {
        self.requireView().findViewById<LinearLayout>(R.id.others_button_privacy).apply {
            setOnClickListener {
                Transaction.web(
                    activity = self.activity,
                    url = "${urlLead}${self.getString(R.string.url_privacy)}")
            }
        }
    }

    /** AppInformation **/
    private fun buttonAppStatu(self: OthersFragment) {
        self.requireView().findViewById<LinearLayout>(R.id.others_button_information).apply {
            setOnClickListener {
                // --> App Information
                AppInformationFragment().transaction(self.context)
            }
        }
    }

    /** FAQ **/
    private fun buttonFaq(self: OthersFragment, urlLead: String) {
        self.requireView().findViewById<LinearLayout>(R.id.others_button_faq).apply {
            setOnClickListener {
                Transaction.web(
                    activity = self.activity,
                    url = "${urlLead}${self.getString(R.string.url_faq)}")
            }
        }
    }

    /** Contact **/
    private fun buttonContact(self: OthersFragment) {
        self.requireView().findViewById<LinearLayout>(R.id.others_button_contact).apply {
            setOnClickListener {
                // The contact URL is not prefixed with url_lead. It is a format string filled, in
                // order, with the device's identificationId, model, os and appVersion.
                Transaction.web(
                    activity = self.activity,
                    url = self.getString(R.string.url_contact, Device.identificationId, Device.model, Device.os, Device.appVersion))
            }
        }
    }

    /** Account Settings **/
    private fun buttonProfileSetting(self: OthersFragment) {
        self.requireView().findViewById<LinearLayout>(R.id.others_button_profile).apply {
            setOnClickListener {
                AccountRelatedFragment().transaction(self.context, AccountRelatedFragment.LAYOUT_PROFILE)
            }
        }
    }

    /** PushNotification Setting **/
    private fun buttonPushSetting(self: OthersFragment) {
        self.requireView().findViewById<LinearLayout>(R.id.others_button_push_notification_setting).apply {
            setOnClickListener {
                PushuNotificationSettingFragment().transaction(self.context)
            }
        }
    }

    /** Giofence Setting **/
    private fun buttonGiofenceSetting(self: OthersFragment) {
        // LOLLIPOP_MR1 is API 22. On API 22 or lower, both the geofence row and its divider line
        // are hidden. On newer devices, the row opens GeofenceSettingFragment.
        when (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            true -> {
                self.requireView().findViewById<LinearLayout>(R.id.others_button_giofence_setting).apply {
                    visibility = View.GONE
                }

                self.requireView().findViewById<View>(R.id.others_button_giofence_setting_line).apply {
                    visibility = View.GONE
                }
            }
            else -> {
                self.requireView().findViewById<LinearLayout>(R.id.others_button_giofence_setting).apply {
                    setOnClickListener {
                        GeofenceSettingFragment().transaction(self.context)
                    }
                }
            }
        }
    }

    /** Account Setting **/
    private fun buttonAccountSetting(statusFlag: String, self: OthersFragment) {
        // Only the literal "false" gives the unregistered layout: register and log in by mail,
        // with the third row hidden. Any other non-empty value is treated as registered: change
        // email, change password, and a visible release row.
        when (statusFlag) {
            "false" -> {
                // E-Mail登録
                self.requireView().findViewById<TextView>(R.id.others_button_account01_title).apply { text = self.getString(R.string.text07) }
                // E-Mailログイン
                self.requireView().findViewById<TextView>(R.id.others_button_account02_title).apply { text = self.getString(R.string.text08) }

                self.requireView().findViewById<LinearLayout>(R.id.others_button_account01).apply {
                    setOnClickListener {
                        AccountRelatedFragment().transaction(self.context, AccountRelatedFragment.LAYOUT_REGISTRATION)
                    }
                }

                self.requireView().findViewById<LinearLayout>(R.id.others_button_account02).apply {
                    setOnClickListener {
                        AccountRelatedFragment().transaction(self.context, AccountRelatedFragment.LAYOUT_INHERIT)
                    }
                }

                // The third row and its divider are hidden together so no stray divider is left,
                // and its listener is made a no-op.
                self.requireView().findViewById<View>(R.id.others_button_account03_line).apply {
                    visibility = View.GONE
                }
                self.requireView().findViewById<LinearLayout>(R.id.others_button_account03).apply {
                    visibility = View.GONE
                    setOnClickListener {
                        // Nop
                    }
                }
            }
            else -> {
                // E-Mail変更
                self.requireView().findViewById<TextView>(R.id.others_button_account01_title).apply { text = self.getString(R.string.text190) }
                // パスワード変更
                self.requireView().findViewById<TextView>(R.id.others_button_account02_title).apply { text = self.getString(R.string.text09) }

                self.requireView().findViewById<LinearLayout>(R.id.others_button_account01).apply {
                    setOnClickListener {
                        AccountRelatedFragment().transaction(self.context, AccountRelatedFragment.LAYOUT_CHANGE_EMAIL)
                    }
                }

                self.requireView().findViewById<LinearLayout>(R.id.others_button_account02).apply {
                    setOnClickListener {
                        AccountRelatedFragment().transaction(self.context, AccountRelatedFragment.LAYOUT_CHANGE_PASSWORD)
                    }
                }

                // These rows are explicitly set visible again because the "false" branch hides
                // them.
                self.requireView().findViewById<View>(R.id.others_button_account03_line).apply {
                    visibility = View.VISIBLE
                }
                self.requireView().findViewById<LinearLayout>(R.id.others_button_account03).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        // Release is a two-step flow. The first dialog (text205, with a cancel
                        // button text60) asks for approval. On approval, the release request is
                        // posted. On success, a second dialog (text206) is shown with no close
                        // button, and its OK clicks the navigation bar item at
                        // SELECT_POSITION_POINT.
                        self.confirmDialog(
                            onApproval = {
                                ProgressBar.show()
                                self.postDeleteAccountRequest {
                                    // The progress bar is hidden only inside this success
                                    // callback.
                                    ProgressBar.hidden()
                                    // --> Confirm Dialog
                                    self.confirmDialog(
                                        onApproval =
                                        {
                                            // Taps the fourth navigation bar item
                                            NavigationBar.navigationBar?.apply { this?.get(NavigationBar.SELECT_POSITION_POINT)?.performClick() }
                                        },
                                        bodyText = self.getString(R.string.text206),
                                        okButtonText = self.getString(R.string.text122),
                                        closseButtonText = null
                                    )
                                }
                            },
                            bodyText = self.getString(R.string.text205),
                            okButtonText = self.getString(R.string.text122),
                            closseButtonText = self.getString(R.string.text60))
                    }
                }
            }
        }
    }

    /** InvitationCode Setting **/
    private fun buttonInvitationCode(self: OthersFragment) {
        self.requireView().findViewById<LinearLayout>(R.id.others_button_invitation).apply {
            setOnClickListener {
                // The text ConfirmDialog passes to onApproval is used as the secret code for the
                // join request. On success, the returned rallyId is captured by the second dialog,
                // whose OK opens RallyDetailFragment for that rally.
                self.confirmDialog(
                    onApproval = {
                        ProgressBar.show()
                        self.postSecretJoinRequest(
                            { rallyId ->
                                ProgressBar.hidden()
                                // --> Confirm Dialog
                                self.confirmDialog(
                                    onApproval =
                                    {
                                        // --> Rally Detail
                                        RallyDetailFragment().transaction(self.context, rallyId)
                                    },
                                    bodyText = self.getString(R.string.text131),
                                    okButtonText = self.getString(R.string.text122),
                                    closseButtonText = null
                                )
                            },
                            it)
                    },
                    bodyText = self.getString(R.string.text118),
                    okButtonText = self.getString(R.string.text122),
                    closseButtonText = self.getString(R.string.text60))
            }
        }
    }

    /** DeleteAccount **/
    private fun buttonAccountDeleteView(self: OthersFragment) {
        self.requireView().findViewById<LinearLayout>(R.id.others_button_delete).apply {
            setOnClickListener {
                AccountRelatedFragment().transaction(self.context, AccountRelatedFragment.LAYOUT_DELETE)
            }
        }
    }

    ////////////////////////
    /*　　Dialog Custom  */
    ///////////////////////
    // Dialog Custom
    internal fun confirmDialog(
        onApproval: ((String) -> Unit),
        bodyText: String,
        okButtonText: String,
        closseButtonText: String?) {

        // The dialog is shown on childFragmentManager with no tag. Follow-up dialogs pass null for
        // closseButtonText, while first-step dialogs pass text60.
        ConfirmDialog(
            locationDifferentImageShowFlag = false,
            bodyText = bodyText,
            okButtonText = okButtonText,
            closseButtonText = closseButtonText,
            listener = object : ConfirmDialog.Listener {
                override fun onApproval(text: String) {
                    // The dialog's text is forwarded unchanged. Callers that do not need it, such
                    // as account release, ignore the argument.
                    onApproval.invoke(text)
                }
            })
            .show(childFragmentManager, null)
    }

    /////////////
    /*　　Network  */
    ////////////
    private fun isOffline(): Boolean {
        // Returns false as soon as an active network is found and true in all other cases,
        // including a null context or a missing ConnectivityManager. Any active network counts as
        // online, whatever its capabilities.
        context?.apply {
            (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.apply {
                // activeNetwork and getNetworkCapabilities exist from API 23 (M). Older devices
                // fall back to activeNetworkInfo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Online
                    getNetworkCapabilities(activeNetwork)?.apply { return false }
                } else {
                    if (activeNetworkInfo != null) {
                        // Online
                        return false
                    }
                }
            }
        }

        // This is reached when there is no context, no service, or no active network.
        return true
    }

    /////////////
    /*　　API  */
    ////////////
    private fun getRegistEmailRequest(onSuccess: ((String, String, String) -> (Unit))) =
        GetRegistEmailRequest(
            value = context,
            listener = object : GetRegistEmailRequest.Listener {
                // The three strings are passed on as received. setup reads empty mail, empty
                // statusFlag and empty lineFlag as "not registered", "unknown" and "skip"
                // respectively.
                override fun onSuccess(mail: String, statusFlag: String, lineFlag: String) {
                    onSuccess.invoke(mail, statusFlag, lineFlag)
                }
            })

    /**
     * Only the success result is handled here. Its url is the suffix that setupLineView joins to
     * url_lead.
     */
    private fun getRegistLineRequest(onSuccess: ((String) -> (Unit))) =
        GetRegistLineRequest(
            value = context,
            listener = object : GetRegistLineRequest.Listener {
                override fun onSuccess(url: String) {
                    onSuccess.invoke(url)
                }
            })

    /**
     * Release uses a fixed endpoint with empty mail and password. The server's message is dropped,
     * and the caller only learns that the request succeeded.
     */
    internal fun postDeleteAccountRequest(onSuccess: (() -> (Unit))) =
        AccountRelatedRequest(
            context = context,
            api = "api/auth/registered_mail_release",
            mail = "",
            password = "",
            listener = object : AccountRelatedRequest.Listener {
                override fun onSuccess(message: String) {
                    onSuccess.invoke()
                }
            })

    /**
     * The callback comes first and the code second, which is why buttonInvitationCode passes the
     * dialog text as the trailing `it`.
     */
    internal fun postSecretJoinRequest(onSuccess: (String) -> Unit, text: String) =
        SecretJoinRequest(
            context = context,
            secretCode = text,
            listener = object : SecretJoinRequest.Listener {
                // The rallyId is forwarded unchanged to the caller, which uses it to open the
                // rally detail screen.
                override fun onSuccess(rallyId: String) {
                    onSuccess.invoke(rallyId)
                }
            })

}
