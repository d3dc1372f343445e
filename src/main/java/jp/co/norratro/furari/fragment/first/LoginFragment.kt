/*
 * Runs the first login screen, where three buttons start either registration or login depending on
 * MainActivity.registrationFlag. transaction() must be called first: it stores the key and the
 * three callbacks in fields, then swaps this fragment in. On a fresh view, click handlers are
 * installed. When the flag is false, each button hands over at once; when it is true, it chains
 * network requests through success callbacks (registration, then hash fetch, then login post)
 * before moving on.
 */
package jp.co.norratro.furari.fragment.first

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import jp.co.norratro.furari.R
import jp.co.norratro.furari.MainActivity
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.RegistrationDialog
import jp.co.norratro.furari.fragment.others.AccountRelatedFragment
import jp.co.norratro.furari.okhttp.api.GetEncypterdRequest
import jp.co.norratro.furari.okhttp.api.LoginRequest
import jp.co.norratro.furari.okhttp.api.NewUserRegistrationRequest
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.KeyGenerator

class LoginFragment : Fragment(R.layout.fragment_login_first) {

    /**
     * Set only by transaction(); while it is null, every click handler below does nothing because
     * each one runs inside key?.let.
     */
    private var key: KeyGenerator? = null

    private var onLoginFirst: ((String, String, String, String) -> Unit?)? = null

    private var onLoginHandover: (() -> Unit)? = null

    private var onLoginHandover2: ((String, String, String, String) -> Unit?)? = null

    /**
     * When c is not an AppCompatActivity, nothing is stored and null is returned; otherwise the
     * fragment is shown under the tag login_first and the activity is returned.
     */
    fun transaction(onLoginFirst: ((String, String, String, String) -> Unit?), onLoginHandover: (() -> Unit), onLoginHandover2: ((String, String, String, String) -> Unit?), key: KeyGenerator, c: Context?): AppCompatActivity? {
        (c as? AppCompatActivity)?.let {
            this.key = key
            this.onLoginFirst = onLoginFirst
            this.onLoginHandover = onLoginHandover
            this.onLoginHandover2 = onLoginHandover2

            ProgressBar.hidden()
            Transaction.replaceLoginFirst(it.supportFragmentManager, this, "login_first")
            return it
        }
        return null
    }

    override fun onSaveInstanceState(b: Bundle) {
        super.onSaveInstanceState(b)
        BundleManager(b)
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        b?.let {
            BundleManager(b)
        }
    }

    override fun onViewCreated(v: View, b: Bundle?) {
        super.onViewCreated(v, b)
        // A non-null bundle means the fragment is being recreated from saved state, and then the
        // app is restarted instead of installing click handlers.
        if (b == null) {
            setup()
        } else {
            Transaction.restartApp(activity)
        }
    }

    private fun setup() {
        // When the fragment has no activity, activity is null and no buttons get handlers.
        activity?.runOnUiThread {
            button()
        }
    }

    private fun buttonFirst() {
        // view!! relies on this running after onViewCreated, through setup(); it would throw if
        // the view were destroyed.
        view!!.findViewById<TextView>(R.id.login_first_button).setOnClickListener {
            key?.let { key ->
                showDialogUserRegist({ age, gender, area, code ->
                    if (!(context as MainActivity).registrationFlag) {
                        // Already registered: the dialog values go straight to onLoginHandover2
                        // with no network request.
                        onLoginHandover2?.invoke(age, gender, area, code)
                    } else {
                        // 新規ユーザー登録
                        ProgressBar.show()
                        // Only the registration request runs here, with no hash fetch or login
                        // post, before onLoginFirst receives the four dialog values.
                        postNewUserRegistRequest({
                            ProgressBar.hidden()
                            onLoginFirst?.invoke(age, gender, area, code)
                        }, key)
                    }
                }, it.context)
            }
        }
    }

    private fun buttonLine() {
        view!!.findViewById<LinearLayout>(R.id.login_first_button_line).setOnClickListener {
            key?.let { key ->
                if (!(context as MainActivity).registrationFlag) {
                    // The LINE transfer layout is shown at once when the flag is false.
                    CertificationFragment().transaction(onLoginHandover, CertificationFragment.LAYOUT_LINE_TRANSFER, key, context)
                    return@setOnClickListener
                }
                // 仮登録
                ProgressBar.show()
                // The flag is set to false only inside the success callback, so it changes only
                // after all three chained requests report success.
                loginTemporary({
                                                        (context as MainActivity).registrationFlag = false
                    ProgressBar.hidden()
                    CertificationFragment().transaction(onLoginHandover, CertificationFragment.LAYOUT_LINE_TRANSFER, key, context)
                }, key)
            }
        }
    }

    private fun buttonMail() {
        view!!.findViewById<LinearLayout>(R.id.login_first_button_mail).setOnClickListener {
            key?.let { key ->
                if (!(context as MainActivity).registrationFlag) {
                    // The layout type and the key are passed through unchanged.
                    AccountRelatedFragment().transactionLoginFirst(context, AccountRelatedFragment.LAYOUT_INHERIT_LOGIN_FIRST, key, onLoginHandover)
                    return@setOnClickListener
                }
                // 仮登録
                ProgressBar.show()
                // Here the progress bar is hidden before the flag is cleared, the reverse of
                // buttonLine, and both steps happen on success only.
                loginTemporary({
                    ProgressBar.hidden()
                    (context as MainActivity).registrationFlag = false
                    // 成功したら次へ
                    AccountRelatedFragment().transactionLoginFirst(context, AccountRelatedFragment.LAYOUT_INHERIT_LOGIN_FIRST, key, onLoginHandover)
                }, key)
            }
        }
    }

    private fun button() {
        buttonFirst()
        buttonLine()
        buttonMail()
    }

    /* * *
     *   ユーザー登録ダイアログ
     * * */
    private fun showDialogUserRegist(onHidden: (String, String, String, String) -> Unit, c: Context) = RegistrationDialog().show(c, object : RegistrationDialog.Listener {
        // Forwards the dialog's age, gender, area and code unchanged, in that order.
        override fun onHidden(age: String, gender: String, area: String, code: String) {
            onHidden(age, gender, area, code)
        }
    })

    // 仮登録後にログイン
    // 受け取った関数をonSuccessに受け渡し
    // 二つのリクエストへつなげる
    private fun loginTemporary(onSucces: (() -> Unit), key: KeyGenerator): NewUserRegistrationRequest {
        // Nests three requests: registration success starts the hash request, whose hash feeds the
        // login post, whose success calls onSucces; only the registration request object is
        // returned.
        return postNewUserRegistRequest({
            getLoginDataRequest({ hash ->
                postLoginRequest({ onSucces.invoke() }, hash)
            },key)
        }, key)
    }

    /**
     * Same chain as loginTemporary but starting at the hash fetch, with no registration step; it
     * returns the hash request object.
     */
    private fun loginTemporary2(onSucces: (() -> Unit?), key: KeyGenerator): GetEncypterdRequest =
            getLoginDataRequest({ hash ->
                postLoginRequest({ onSucces.invoke() }, hash)
            },key)

    // 新規ユーザー登録 No1
    internal fun postNewUserRegistRequest(onSucces: (() -> Unit), key: KeyGenerator): NewUserRegistrationRequest = NewUserRegistrationRequest(context, key, object : NewUserRegistrationRequest.Listener {
        override fun onSuccess() {
            // Bridges the request's Listener to the lambda; the listener only defines onSuccess,
            // so the lambda is never called on other outcomes.
            onSucces()
        }
    })

    // ログイン用hash取得 No2
    private fun getLoginDataRequest(callback: ((String) -> Unit), key: KeyGenerator): GetEncypterdRequest = GetEncypterdRequest(context, key, object : GetEncypterdRequest.Listener {
        override fun onSuccess(hash: String) {
            // The received hash is passed on as it is; postLoginRequest uses it in loginTemporary.
            callback(hash)
        }
    })

    // ログインデータPost No3
    internal fun postLoginRequest(callback: (() -> Unit), hash: String): LoginRequest = LoginRequest(context, hash, object : LoginRequest.Listener {
        override fun onSuccess() {
            // Completion of the last step of the chain, which ends in the caller's onSucces.
            callback()
        }
    })
}
