/*
 * Shows one of several account screens (registration, account transfer, password change, password
 * reset, email change, account deletion and profile editing) on one shared layout, picked by the
 * layoutType field. Each setup method switches views on or off, sets the texts and wires the main
 * button to a server request. Callers make an instance and call transaction or
 * transactionLoginFirst, which set layoutType before the fragment is placed; onViewCreated then
 * sends control to the matching setup method. The password-change and profile screens need
 * userProfileHandle and the prefecture lists, which getUserProfileRequest fills before the
 * fragment is shown and again after recreation, because only layoutType is saved. Successful
 * requests end in showDialog, whose OK button pops the back stack and may run the login handover
 * callback.
 */
package jp.co.norratro.furari.fragment.others

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.ObjectOutputStream
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.handle.UserProfileHandle
import jp.co.norratro.furari.okhttp.api.AccountDeleteRequest
import jp.co.norratro.furari.okhttp.api.AccountRelatedRequest
import jp.co.norratro.furari.okhttp.api.GetPrefecturesRequest
import jp.co.norratro.furari.okhttp.api.GetUserProfileRequest
import jp.co.norratro.furari.okhttp.api.PostUserProfileRequest
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device
import jp.co.norratro.furari.user.KeyGenerator

/**
 * The layout resource is passed to the Fragment constructor, so the base class inflates the view
 * and every setup method looks up views through requireView().
 */
class AccountRelatedFragment: Fragment(R.layout.fragment_others_account_related) {

    /**
     * Set only by transactionLoginFirst; this fragment reads it only to pass it on when it opens
     * the login-first reset screen.
     */
    private var key: KeyGenerator? = null
    /**
     * Starts as the registration screen. The transaction methods overwrite it before the fragment
     * is placed, and onCreate restores it from the saved bundle after recreation.
     */
    private var layoutType = LAYOUT_REGISTRATION
    /**
     * Null until getUserProfileRequest succeeds. It is not saved in the bundle, so after
     * recreation it has to be fetched again before the password and profile screens can use it.
     */
    private var userProfileHandle: UserProfileHandle? = null
    /**
     * Runs parallel to prefectureNameList. Both are replaced together by the same
     * GetPrefecturesRequest result, so row i of the name list belongs to the id at index i.
     */
    private var prefectureIdList = ArrayList<String>()
    /**
     * Shown as the rows of the shared selection list when the prefecture button is pressed.
     */
    private var prefectureNameList = ArrayList<String>()
    /**
     * Invoked from showDialog only when layoutType is LAYOUT_INHERIT_LOGIN_FIRST, after the user
     * presses OK.
     */
    private var onLoginHandover: (() -> Unit?)? = null

    /**
     * Screen identifiers stored in layoutType and saved as an Int through BundleManager, so their
     * values must stay stable across recreation.
     */
    companion object {
        const val LAYOUT_REGISTRATION = 0
        const val LAYOUT_INHERIT = 1
        const val LAYOUT_CHANGE_PASSWORD = 2
        const val LAYOUT_PROFILE = 3
        const val LAYOUT_CHANGE_EMAIL = 4
        const val LAYOUT_DELETE = 5
        /**
         * The two LOGIN_FIRST types are placed with replaceLoginFirst and depend on key and
         * onLoginHandover, which are not saved; after recreation onViewCreated restarts the app
         * instead of rebuilding these screens.
         */
        const val LAYOUT_INHERIT_LOGIN_FIRST = 6
        const val LAYOUT_RESET_PASSWORD = 7
        const val LAYOUT_RESET_PASSWORD_LOGIN_FIRST = 8
    }

    /**
     * Does nothing and returns null when the context is not an AppCompatActivity. Otherwise it
     * stores layoutType and places the fragment, and returns the activity.
     */
    fun transaction(context: Context?, layoutType: Int): AppCompatActivity? {
        return (context as? AppCompatActivity)?.also {
            this.layoutType = layoutType
            when (layoutType) {
                LAYOUT_CHANGE_PASSWORD,
                LAYOUT_PROFILE -> {
                    // Password change and profile need the profile first. The progress bar stays
                    // up until the profile and the prefecture requests have both reported success.
                    ProgressBar.show()
                    getUserProfileRequest(
                        it,
                        object: RequestListener {
                            override fun onSuccess() {
                                ProgressBar.hidden()
                                // The replace runs inside the callback, so the fragment appears
                                // only once userProfileHandle is set; on a fresh start the setup
                                // methods then read it without fetching again.
                                Transaction.replace(it.supportFragmentManager, this@AccountRelatedFragment, null)
                            }
                        }
                    )
                }

                else -> Transaction.replace(it.supportFragmentManager, this@AccountRelatedFragment, null)
            }
        }
    }

    /**
     * Entry point used from the login flow. It also carries the key and a callback that runs after
     * a successful login-first transfer.
     */
    fun transactionLoginFirst(
        context: Context?,
        layoutType: Int,
        key: KeyGenerator?,
        onLoginHandover: (() -> Unit?)?
    ): AppCompatActivity? {
        return (context as? AppCompatActivity)?.also {
            this.onLoginHandover = onLoginHandover
            this.layoutType = layoutType
            this.key = key
            // Uses replaceLoginFirst rather than replace; showDialog's flagBack2 path later pops
            // the back stack back to the entry named login_first.
            Transaction.replaceLoginFirst(it.supportFragmentManager, this@AccountRelatedFragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only layoutType is restored here; key, onLoginHandover, the profile and the prefecture
        // lists go back to their defaults on recreation.
        savedInstanceState?.let {
            this.layoutType = BundleManager(it).getAccountRelatedLayoutType()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A bundle is present only on recreation. The login-first screens cannot work without
        // their lost key and callback, so the app is restarted and the return skips all setup.
        savedInstanceState?.let {
            if (LAYOUT_INHERIT_LOGIN_FIRST == layoutType || LAYOUT_RESET_PASSWORD_LOGIN_FIRST == layoutType) {
                Transaction.restartApp(activity as Activity)
                return
            }
        }

        when (layoutType) {
            LAYOUT_REGISTRATION -> setupRegistrationLayout()
            LAYOUT_INHERIT, LAYOUT_INHERIT_LOGIN_FIRST -> setupInheritLayout()
            // Without a bundle the profile was already loaded by transaction, so the layout is set
            // up directly; with a bundle the profile is fetched first.
            LAYOUT_CHANGE_PASSWORD -> {
                // After recreation userProfileHandle is empty because it is not saved, so the
                // profile is fetched again before the email is shown.
                savedInstanceState?.let {
                    // The request callback wraps the setup in runOnUiThread because it changes
                    // views; setupProfileLayout does this itself, so the profile branch below
                    // calls it directly.
                    getUserProfileRequest(
                        context,
                        object : RequestListener {
                            override fun onSuccess() {
                                activity?.runOnUiThread { setupChangePasswordLayout() }
                            }
                        }
                    )
                } ?: setupChangePasswordLayout()
            }
            LAYOUT_CHANGE_EMAIL -> setupChangeEmailLayout()
            LAYOUT_DELETE -> setupDeleteLayout()
            // Same refetch-after-recreation pattern as the password branch, because the profile
            // screen reads userProfileHandle and the prefecture lists.
            LAYOUT_PROFILE -> {
                savedInstanceState?.let {
                    getUserProfileRequest(
                        context,
                        object : RequestListener {
                            override fun onSuccess() {
                                setupProfileLayout()
                            }
                        }
                    )
                } ?: setupProfileLayout()
            }
            // Both reset types share one layout; they differ only in how the success dialog leaves
            // the screen.
            LAYOUT_RESET_PASSWORD,
            LAYOUT_RESET_PASSWORD_LOGIN_FIRST -> setupResetPasswordLayout()
        }
    }

    /**
     * Registration screen: the user enters an email and password and the register endpoint is
     * called with them.
     */
    private fun setupRegistrationLayout() {

        requireView().findViewById<LinearLayout>(R.id.account_related_layout).visibility = FrameLayout.VISIBLE
        requireView().findViewById<TextView>(R.id.account_related_title).text = getString(R.string.text343) // アカウント登録
        requireView().findViewById<TextView>(R.id.account_related_text).text = Html().set(getString(R.string.text186)) // 現在のアカウント情報を引き継いでアカウント登録を行います。
        requireView().findViewById<TextView>(R.id.account_related_title_email).text = getString(R.string.text36) // メールアドレス
        requireView().findViewById<TextView>(R.id.account_related_title_password).text = getString(R.string.text37) // パスワード
        requireView().findViewById<TextView>(R.id.account_related_button).text = getString(R.string.text347) // アカウント登録

        // The inputs are read when the button is pressed and sent without any local check; only
        // the request's success path is handled here.
        requireView().findViewById<TextView>(R.id.account_related_button).setOnClickListener {
            val email = requireView().findViewById<EditText>(R.id.account_related_edit_email).text.toString() // 入力されたメールアドレスを取得する
            val password = requireView().findViewById<TextInputEditText>(R.id.account_related_edit_password).text.toString() // 入力されたパスワードを取得する

            ProgressBar.show()

            // 入力されたメールアドレスとパスワードを使ってアカウントを登録する
            AccountRelatedRequest(context, "api/auth/register_account", email, password, object : AccountRelatedRequest.Listener {
                override fun onSuccess(message: String) {
                    ProgressBar.hidden()
                    // The message joins two string resources, and the second is formatted with the
                    // entered email so the dialog names the address the mail went to.
                    val dialogMessage = this@AccountRelatedFragment.getString(R.string.text199) + this@AccountRelatedFragment.getString(R.string.text202, email) // 認証用メールを送信いたしました。	下記のメールアドレスあてにメールが送信されました。
                    // Uses the default backFlag, so pressing OK also pops this screen off the back
                    // stack.
                    showDialog(dialogMessage)
                }
            })
        }
    }

    /**
     * Account transfer screen, in a normal form and a login-first form that differ in texts, an
     * extra reset button and whether a confirmation dialog comes first.
     */
    private fun setupInheritLayout() {

        // Five string resources separated by blank lines; this text is used only for the
        // login-first form.
        val text = "${getString(R.string.text433)}\n\n${getString(R.string.text434)}\n\n${getString(R.string.text435)}\n\n${getString(R.string.text436)}\n\n${getString(R.string.text437)}"

        // Concatenating with an empty string leaves the resource text unchanged and yields a
        // String.
        val text2 = "" + getString(R.string.text187) // 現在のアカウント情報を引き継いで新しい端末でご利用いただけます。登録してあるメールアドレスとパスワードを入力し「アカウント引き継ぎ」ボタンをタップしてください。

        requireView().findViewById<LinearLayout>(R.id.account_related_layout).visibility = FrameLayout.VISIBLE
        requireView().findViewById<TextView>(R.id.account_related_note).visibility = FrameLayout.GONE

        // Only the login-first form shows the extra button that leads to the password reset
        // screen.
        if (LAYOUT_INHERIT_LOGIN_FIRST == layoutType) {
            requireView().findViewById<TextView>(R.id.account_related_title).text = getString(R.string.text432)
            requireView().findViewById<TextView>(R.id.account_related_text).text = text
            requireView().findViewById<TextView>(R.id.account_related_button_pass).visibility = FrameLayout.VISIBLE
            requireView().findViewById<TextView>(R.id.account_related_button).text = getString(R.string.text358)
        } else {
            requireView().findViewById<TextView>(R.id.account_related_title).text = getString(R.string.text08) // アカウント引き継ぎ
            requireView().findViewById<TextView>(R.id.account_related_text).text = text2
            requireView().findViewById<TextView>(R.id.account_related_button_pass).visibility = FrameLayout.GONE
            requireView().findViewById<TextView>(R.id.account_related_button).text = getString(R.string.text440) // 引き継ぎを行う
        }
        requireView().findViewById<TextView>(R.id.account_related_title_email).text = getString(R.string.text438) // 登録済みのメールアドレス
        requireView().findViewById<TextView>(R.id.account_related_title_password).text = getString(R.string.text439) // 登録済みのパスワード

        requireView().findViewById<TextView>(R.id.account_related_button_pass).setOnClickListener {
            // Opens a new instance as the login-first reset screen and passes this fragment's key
            // and handover callback on to it.
            AccountRelatedFragment().transactionLoginFirst(
                context,
                LAYOUT_RESET_PASSWORD_LOGIN_FIRST,
                key,
                onLoginHandover
            )
        }

        requireView().findViewById<TextView>(R.id.account_related_button).setOnClickListener {
            val email = requireView().findViewById<EditText>(R.id.account_related_edit_email).text.toString()
            val password = requireView().findViewById<TextInputEditText>(R.id.account_related_edit_password).text.toString()

            // The login-first form sends the request at once; the normal form first asks for
            // confirmation and sends only when the user approves.
            if (LAYOUT_INHERIT_LOGIN_FIRST == layoutType) {
                setupInheritLayoutRequest(this@AccountRelatedFragment, email, password)
            } else {
                val text3 = getString(R.string.text63) // 確認
                val text4 = getString(R.string.text122) // OK
                val text5 = getString(R.string.text60) // キャンセル
                ConfirmDialog(false, text3, text4, text5, object : ConfirmDialog.Listener {
                    override fun onApproval(text: String) {
                        setupInheritLayoutRequest(this@AccountRelatedFragment, email, password)
                    }
                }).show(childFragmentManager, null)
            }
        }
    }

    /**
     * Takes the fragment explicitly and uses its context, getString and showDialog. On success the
     * dialog's OK pops the screen and, in the login-first form, also runs onLoginHandover.
     */
    private fun setupInheritLayoutRequest(
        fragment: AccountRelatedFragment,
        email: String,
        password: String
    ) {
        ProgressBar.show()

        AccountRelatedRequest(fragment.context, "api/auth/data_transfer", email, password, object : AccountRelatedRequest.Listener {
            override fun onSuccess(message: String) {
                ProgressBar.hidden()
                fragment.showDialog(fragment.getString(R.string.text64))
            }
        })
    }

    /**
     * Email change screen: the new email and the current password are sent together to the change
     * endpoint.
     */
    private fun setupChangeEmailLayout() {

        requireView().findViewById<LinearLayout>(R.id.account_related_layout).visibility = FrameLayout.VISIBLE
        requireView().findViewById<TextView>(R.id.account_related_title).text = getString(R.string.text190) // メールアドレス変更
        requireView().findViewById<TextView>(R.id.account_related_text).text = Html().set(getString(R.string.text191)) // 変更後のメールアドレスと現在のパスワードを入力し「メールアドレス変更」ボタンをタップしてください。
        requireView().findViewById<TextView>(R.id.account_related_title_email).text = getString(R.string.text192) // 変更後のメールアドレス
        requireView().findViewById<TextView>(R.id.account_related_title_password).text = getString(R.string.text193) // 現在のパスワード

        requireView().findViewById<TextView>(R.id.account_related_note).visibility = FrameLayout.GONE

        requireView().findViewById<TextView>(R.id.account_related_button).text = getString(R.string.text86) // 変更する

        requireView().findViewById<TextView>(R.id.account_related_button).setOnClickListener {
            val email = requireView().findViewById<EditText>(R.id.account_related_edit_email).text.toString() // 変更後のメールアドレスを取得する
            val password = requireView().findViewById<TextInputEditText>(R.id.account_related_edit_password).text.toString() // 現在のパスワードを取得する

            ProgressBar.show()

            // メールアドレス変更要求
            AccountRelatedRequest(context, "api/auth/change_registered_mail", email, password, object : AccountRelatedRequest.Listener {
                override fun onSuccess(message: String) {
                    ProgressBar.hidden()
                    // Built like the registration message: a lead text plus the address text
                    // formatted with the new email.
                    val changeEmailInfo = this@AccountRelatedFragment.getString(R.string.text200) + this@AccountRelatedFragment.getString(R.string.text202, email) // 認証用メールを送信いたしました。下記のメールアドレスあてにメールが送信されました。
                    showDialog(changeEmailInfo)
                }
            })
        }
    }

    /**
     * Password change screen. The editable email field is hidden and replaced by a read-only view
     * filled from the loaded profile, and a second password field is shown for confirmation.
     */
    private fun setupChangePasswordLayout() {

        requireView().findViewById<LinearLayout>(R.id.account_related_layout).visibility = FrameLayout.VISIBLE
        requireView().findViewById<TextView>(R.id.account_related_edit_email_view).visibility = FrameLayout.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.account_related_edit_password_view_layout).visibility = FrameLayout.VISIBLE
        requireView().findViewById<EditText>(R.id.account_related_edit_email).visibility = FrameLayout.GONE

        requireView().findViewById<TextView>(R.id.account_related_note).visibility = FrameLayout.GONE

        requireView().findViewById<TextView>(R.id.account_related_title).text = getString(R.string.text09) // パスワード変更

        //　パスワード変更画面には下記操作テキストを表示する
        val text = "${getString(R.string.text368)}\n\n${getString(R.string.text369)}\n\n${getString(R.string.text370)}\n\n${getString(R.string.text371)}"
        requireView().findViewById<TextView>(R.id.account_related_text).text = text

        requireView().findViewById<TextView>(R.id.account_related_title_email).text = getString(R.string.text36) // メールアドレス
        // Shows an empty string when no profile is loaded.
        requireView().findViewById<TextView>(R.id.account_related_edit_email_view).text = userProfileHandle?.mail ?: ""
        requireView().findViewById<TextView>(R.id.account_related_title_password).text = getString(R.string.text85) // 新しいパスワード
        requireView().findViewById<TextView>(R.id.account_related_button).text = getString(R.string.text86) // 変更する
        requireView().findViewById<FrameLayout>(R.id.account_related_edit_password_view_layout).visibility = FrameLayout.VISIBLE

        requireView().findViewById<TextView>(R.id.account_related_button).setOnClickListener {
            // The email sent is read back from the read-only view, so it is the address from the
            // loaded profile.
            val email = requireView().findViewById<TextView>(R.id.account_related_edit_email_view).text.toString() // 登録済みメールアドレスを取得する
            val password = requireView().findViewById<TextInputEditText>(R.id.account_related_edit_password).text.toString() // 新しいパスワードを取得する
            // The new password must match the confirmation field exactly; on a mismatch a dialog
            // is shown and no request is sent.
            if(password != requireView().findViewById<TextInputEditText>(R.id.account_related_edit_password_view).text.toString()){
                showDialog( getString(R.string.text374))
            } else {
                ProgressBar.show()
                // アカウント情報修正要求
                AccountRelatedRequest(context, "api/auth/change_password", email, password, object : AccountRelatedRequest.Listener {
                    override fun onSuccess(message: String) {
                        ProgressBar.hidden()
                        val passwordChangeInfo = this@AccountRelatedFragment.getString(R.string.text201) + this@AccountRelatedFragment.getString(R.string.text202, email) // パスワードを変更いたしました。	下記のメールアドレスあてにメールが送信されました。
                        showDialog(passwordChangeInfo)
                    }
                })
            }
        }
    }

    /**
     * Password reset screen: only the email is collected, so the password title, its input layout
     * and its field are all hidden.
     */
    private fun setupResetPasswordLayout() {

        requireView().findViewById<LinearLayout>(R.id.account_related_layout).visibility = FrameLayout.VISIBLE
        requireView().findViewById<TextView>(R.id.account_related_title_password).visibility = FrameLayout.GONE
        requireView().findViewById<TextInputLayout>(R.id.account_related_edit_password_layout).visibility = FrameLayout.GONE
        requireView().findViewById<TextInputEditText>(R.id.account_related_edit_password).visibility = FrameLayout.GONE
        requireView().findViewById<TextView>(R.id.account_related_note).visibility = FrameLayout.GONE

        requireView().findViewById<TextView>(R.id.account_related_title).text = getString(R.string.text442) // パスワード再設定

        //「登録済みのメールアドレス」を記入後、「パスワード再設定」ボタンをタップしてください。
        //パスワードリセット用メールを送信します。
        //登録されているメールアドレス宛てに再設定用メールが送信されます。
        //再設定される新しいパスワードが同報のメールで送信されますので、受信され次第、ログインしてください。
        val text = "${getString(R.string.text443)}\n\n${getString(R.string.text444)}\n\n${getString(R.string.text445)}\n\n${getString(R.string.text446)}\n\n${getString(R.string.text447)}\n\n${getString(R.string.text448)}\n\n${getString(R.string.text449)}\n\n${getString(R.string.text450)}"
        requireView().findViewById<TextView>(R.id.account_related_text).text = text

        requireView().findViewById<TextView>(R.id.account_related_title_email).text = getString(R.string.text438) // 登録済みのメールアドレス
        requireView().findViewById<TextView>(R.id.account_related_button).text = getString(R.string.text451) // パスワード再設定

        requireView().findViewById<TextView>(R.id.account_related_button).setOnClickListener {
            val email = requireView().findViewById<EditText>(R.id.account_related_edit_email).text.toString() // 登録済みメールアドレスを取得する

            ProgressBar.show()

            // パスワード再設定要求
            AccountRelatedRequest(context, "api/auth/reset_password", email, "", object : AccountRelatedRequest.Listener {
                override fun onSuccess(message: String) {
                    ProgressBar.hidden()
                    // The progress bar is hidden either way, but a dialog appears only when the
                    // server message is non-empty. The login-first form pops back to the
                    // login_first entry instead of popping once.
                    if (message.isNotEmpty()) {
                        if (LAYOUT_RESET_PASSWORD_LOGIN_FIRST == layoutType) showDialog(message, false, true)
                        else showDialog(message)
                    }
                }
            })
        }
    }

    /**
     * Deletion screen: the email and password block is hidden, and a consent checkbox must be
     * ticked before the delete request is sent.
     */
    private fun setupDeleteLayout() {

        requireView().findViewById<LinearLayout>(R.id.account_related_layout).visibility = FrameLayout.GONE

        requireView().findViewById<CheckBox>(R.id.account_check_box).visibility = FrameLayout.VISIBLE
        requireView().findViewById<TextView>(R.id.account_related_title).text = getString(R.string.text340) // アカウント削除
        requireView().findViewById<TextView>(R.id.account_related_text).text = "${getString(R.string.text467)}\n\n${getString(R.string.text468)}" // アカウントの削除を行うと下記のことが起こります。
        requireView().findViewById<TextView>(R.id.account_related_button).text = getString(R.string.text476) // アカウント削除

        requireView().findViewById<TextView>(R.id.account_related_button).setOnClickListener {
            // Unticked, the user gets a dialog with backFlag false, so the screen stays open and
            // they can tick the box and try again.
            if (requireView().findViewById<CheckBox>(R.id.account_check_box).isChecked) { // 同意を促す文章にチェックが入っているか

                // プログレスバーの表示
                ProgressBar.show()

                // アカウント削除リクエストの発行
                postDeleteRequest {
                    // プログレスの解除
                    ProgressBar.hidden()

                    // UUIDファイルをリセットする
                    ObjectOutputStream(getContext()?.openFileOutput("furariUUID.obj", Activity.MODE_PRIVATE))
                        .also { oos ->
                            oos.writeObject("reset")
                            // Overwrites the private file furariUUID.obj with the serialized
                            // string "reset" and closes the stream.
                            oos.close()
                        }

                    // セッションと再起動処理フラグをリセットする
                    Device.sessionId = ""
                    // Both Device values change before the completion dialog opens, so they are
                    // already set when the user presses OK and the screen is popped.
                    Device.resetFlag = true

                    val welcomeMessage: String = getString(R.string.text265) // アカウント削除完了

                    // ダイアログの表示
                    showDialog(welcomeMessage)

                }
            }else{
                showDialog(getString(R.string.text266), backFlag = false) // チェックボックスにチェックを入れてください。
            }
        }
    }

    /**
     * All view work is posted to the UI thread, because this runs straight from a request callback
     * after recreation. Nothing is set up while userProfileHandle is null.
     */
    private fun setupProfileLayout(){
        activity?.runOnUiThread {
            userProfileHandle?.let { userProfileHandle ->
                val inputMethodManager =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                requireView().findViewById<LinearLayout>(R.id.account_related_layout).visibility =
                    FrameLayout.GONE
                requireView().findViewById<TextView>(R.id.account_related_text).visibility =
                    FrameLayout.GONE
                requireView().findViewById<LinearLayout>(R.id.account_related_profile_layout).visibility =
                    FrameLayout.VISIBLE

                requireView().findViewById<TextView>(R.id.account_related_title).text =
                    getString(R.string.text155) // プロフィール一覧

                // The four text fields are filled from the profile; their edited values go back
                // into the handle only when the change button is pressed.
                requireView().findViewById<EditText>(R.id.account_related_edit_nick_name)
                    .setText(userProfileHandle.nickName)
                requireView().findViewById<EditText>(R.id.account_related_edit_year)
                    .setText(userProfileHandle.year)
                requireView().findViewById<EditText>(R.id.account_related_edit_month)
                    .setText(userProfileHandle.month)
                requireView().findViewById<EditText>(R.id.account_related_edit_day)
                    .setText(userProfileHandle.day)
                // The nickname switch below is on when flagNickName is "1". Toggling it writes "1"
                // or "0" into the handle at once, not at submit time.
                requireView().findViewById<TextView>(R.id.account_related_button).text =
                    getString(R.string.text86) // 変更する

                // ニックネーム仮名入力スイッチの初期設定
                requireView().findViewById<SwitchCompat>(R.id.account_related_switch).isChecked =
                    userProfileHandle.flagNickName == "1"
                // ニックネーム仮名入力スイッチの切り替え設定
                requireView().findViewById<SwitchCompat>(R.id.account_related_switch)
                    .setOnCheckedChangeListener { _, isChecked ->
                        userProfileHandle.flagNickName = if (isChecked) "1" else "0"
                    }

                // 性別
                val genderList = ArrayList<String>()
                genderList.add(getString(R.string.text80)) // 男
                genderList.add(getString(R.string.text81)) // 女
                genderList.add(getString(R.string.text219)) // 指定なし
                // An empty gender is treated as the third entry and "3" is stored in the handle.
                // Otherwise the gender string is a 1-based index: "2" becomes index 1, the second
                // entry.
                requireView().findViewById<TextView>(R.id.account_related_text_gender).text =
                    if (userProfileHandle.gender == "") {
                        userProfileHandle.gender = "3"
                        genderList[2]
                    } else {
                        genderList[userProfileHandle.gender.toInt() - 1] // 性別
                    }
                // The prefecture label is replaced only when the profile has a name; otherwise the
                // layout's own text stays.
                if (userProfileHandle.prefecture != "") {
                    requireView().findViewById<TextView>(R.id.account_related_text_prefecture).text =
                        userProfileHandle.prefecture // 都道府県
                }

                // Records which button last opened the shared list (0 for gender, 1 for
                // prefecture). The button closures and the row listener both capture this one
                // variable.
                var listType = 0

                // 性別と都道府県のリスト
                val itemListArrayList: List<ArrayList<String>> = listOf(
                    genderList,
                    prefectureNameList
                )

                // ボタン配列生成
                val buttonArray: Array<FrameLayout> = arrayOf(
                    requireView().findViewById(R.id.account_related_button_gender),
                    requireView().findViewById(R.id.account_related_button_prefecture)
                )

                // Index i selects the button, the matching row list in itemListArrayList and the
                // value later stored in listType, so these three orders must stay aligned.
                for (i: Int in buttonArray.indices) {
                    // 性別ボタンと都道府県ボタンを押したとき
                    buttonArray[i].setOnClickListener {
                        // キーボードを閉じる
                        inputMethodManager.hideSoftInputFromWindow(
                            it.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )

                        // どのボタンが押された判定用
                        listType = i

                        // リストを表示する
                        requireView().findViewById<ListView>(R.id.account_related_list).visibility =
                            FrameLayout.VISIBLE
                        // A new adapter is built on every press, so the list always shows the rows
                        // for the button that was just pressed.
                        requireView().findViewById<ListView>(R.id.account_related_list).adapter =
                            ArrayAdapter(
                                requireView().findViewById<ListView>(R.id.account_related_list).context,
                                R.layout.item_registration,
                                itemListArrayList[i]
                            )
                    }
                }

                // リストの項目を押したとき
                requireView().findViewById<ListView>(R.id.account_related_list)
                    .setOnItemClickListener { _, _, position, _ ->

                        when (listType) {
                            // 性別の項目を押したとき
                            0 -> {
                                // Reverses the 1-based mapping used above: tapping the first row
                                // stores "1", the third stores "3".
                                userProfileHandle.gender = (position + 1).toString()
                                requireView().findViewById<TextView>(R.id.account_related_text_gender).text =
                                    requireView().findViewById<ListView>(R.id.account_related_list)
                                        .getItemAtPosition(position).toString()
                            }
                            // 都道府県の項目を押したとき
                            1 -> {
                                // The row position indexes the parallel id list, so tapping row 0
                                // stores prefectureIdList[0]. Only the id goes into the handle;
                                // the name appears only on the label.
                                val id: String = prefectureIdList[position]
                                userProfileHandle.prefectureId = id
                                requireView().findViewById<TextView>(R.id.account_related_text_prefecture).text =
                                    requireView().findViewById<ListView>(R.id.account_related_list)
                                        .getItemAtPosition(position).toString()
                            }
                        }
                        // どちらの項目を押してもリストを非表示にする
                        requireView().findViewById<ListView>(R.id.account_related_list).visibility =
                            FrameLayout.GONE
                    }

                // アカウント変更ボタンを押したとき
                requireView().findViewById<TextView>(R.id.account_related_button)
                    .setOnClickListener {
                        // Only the four text fields are copied at submit time; gender,
                        // prefectureId and flagNickName were already updated in the handle as the
                        // user changed them.
                        userProfileHandle.nickName =
                            requireView().findViewById<EditText>(R.id.account_related_edit_nick_name).text.toString()
                        userProfileHandle.year =
                            requireView().findViewById<EditText>(R.id.account_related_edit_year).text.toString()
                        userProfileHandle.month =
                            requireView().findViewById<EditText>(R.id.account_related_edit_month).text.toString()
                        userProfileHandle.day =
                            requireView().findViewById<EditText>(R.id.account_related_edit_day).text.toString()

                        // プログレスバーの表示
                        ProgressBar.show()

                        // Sends the whole handle, including the fields changed through the list
                        // and the switch.
                        PostUserProfileRequest(context, userProfileHandle, object: PostUserProfileRequest.Listener {
                            override fun onSuccess() {
                                // プログレスの解除
                                ProgressBar.hidden()

                                val welcomeMessage: String = getString(R.string.text158) // プロフィールを更新しました

                                // ダイアログの表示
                                showDialog(welcomeMessage)
                            }
                        })
                    }

            }
        }
    }

    /**
     * Shows a single-button dialog, since the third text is null. On OK it runs these steps in
     * order: pop back to login_first if flagBack2 is set, pop one entry if backFlag is set (the
     * default), then run the handover callback on the login-first transfer screen.
     */
    fun showDialog(message: String, backFlag: Boolean = true, flagBack2: Boolean = false) {
        // ダイアログの準備
        val text1: String = message
        val text2: String = getString(R.string.text122) // OK
        val text3: String? = null

        // ダイアログの表示
        ConfirmDialog(false, text1, text2, text3, object : ConfirmDialog.Listener {
            override fun onApproval(text: String) {
                // With flags 0, popBackStack pops every entry above the one named login_first and
                // leaves that entry in place.
                if(flagBack2) fragmentManager?.popBackStack("login_first", 0)
                if (backFlag) fragmentManager?.popBackStack()
                // Reads layoutType when OK is pressed, so only the login-first transfer screen
                // runs the handover callback.
                if (LAYOUT_INHERIT_LOGIN_FIRST == layoutType) onLoginHandover?.invoke()
            }
        }).show(childFragmentManager, null)
    }

    /**
     * Chains two requests: the prefecture request starts only after the profile request succeeds,
     * and requestListener is called only after both have stored their results in the fields.
     */
    private fun getUserProfileRequest(
        context: Context?,
        requestListener: RequestListener
    ) {
        GetUserProfileRequest(context, object : GetUserProfileRequest.Listener {
            override fun onSuccess(accountManagementHandle: UserProfileHandle) {
                userProfileHandle = accountManagementHandle
                GetPrefecturesRequest(context, object : GetPrefecturesRequest.Listener {
                    override fun onSuccess(id: ArrayList<String>, name: ArrayList<String>) {
                        prefectureIdList = id
                        prefectureNameList = name
                        requestListener.onSuccess()
                    }
                })
            }
        })
    }

    /**
     * Builds an AccountDeleteRequest with the given callback and this fragment's context; in
     * setupDeleteLayout the callback hides the progress bar, resets the stored data and shows the
     * completion dialog.
     */
    private fun postDeleteRequest(onRepost: () -> Unit) = AccountDeleteRequest(onRepost, context)

    /**
     * Saves only layoutType; every other field must be rebuilt or fetched again after recreation,
     * as onViewCreated does.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        BundleManager(savedInstanceState).saveAccountRelatedLayoutType(layoutType)
    }

    /**
     * Completion callback for getUserProfileRequest, called only on success after the profile and
     * prefecture fields are set.
     */
    interface RequestListener {
        fun onSuccess()
    }
}
