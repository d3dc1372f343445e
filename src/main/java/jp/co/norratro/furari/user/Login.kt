/*
 * Runs startup sign-in. On construction it checks that the device is online and Device.onlineFlag
 * is set, then builds a KeyGenerator. A returning key logs in directly, while a newly created key
 * shows terms and then LoginFragment. login either registers straight away or first gets an
 * encrypted hash and logs in. After registration, getRequest chains three requests whose counts
 * reach listener.onSuccess, with LineFragment inserted when a code was entered. The flow shares
 * state through Device, KeyGenerator.firstCreateFlag, Geofence.notPushTransactionFlag and
 * MainActivity.registrationFlag, and it casts context to MainActivity or AppCompatActivity at
 * several points.
 */
package jp.co.norratro.furari.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import jp.co.norratro.furari.MainActivity
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.TermsDialog
import jp.co.norratro.furari.fragment.first.LineFragment
import jp.co.norratro.furari.fragment.first.LoginFragment
import jp.co.norratro.furari.okhttp.api.GetAvailableBenefitsCountRequest
import jp.co.norratro.furari.okhttp.api.GetEncypterdRequest
import jp.co.norratro.furari.okhttp.api.GetInitRequest
import jp.co.norratro.furari.okhttp.api.GetUnreadNotificationCountRequest
import jp.co.norratro.furari.okhttp.api.LoginRequest
import jp.co.norratro.furari.okhttp.api.PostAppIconRequest
import jp.co.norratro.furari.okhttp.api.UserRegistrationRequest
import jp.co.norratro.furari.system.Geofence
import jp.co.norratro.furari.system.Icon
import jp.co.norratro.furari.system.Network
import jp.co.norratro.furari.system.Transaction

// スプラッシュ表示時間
private const val DISPLAY_TIME_SPLASH_IMAGE: Long = 750

/**
 * ログイン処理クラス
 */
@SuppressLint("HardwareIds")
class Login(private val context: Context, private val listener: Listener) {

    // ログイン処理　インタフェースクラス
    interface Listener {
        // ログインして初期画面表示・markerView 切り替え
        fun onSuccess(availableBenefitsCount: String, unreadNotificationCount: String, firstLoginFlag: Boolean)

        // ログイン画面
        fun onFirst(): Unit? = null

        // オフライン フラグセット
        fun onFailure(): Unit? = null
    }

    init {
        Device.setup(context, "", "", Device.onlineFlag)
        // オンライン フラグ Device.onlineFlag true
        if (Network.isOnline(context) && Device.onlineFlag) {
            // ログインしてるユーザーかどうかの判別
            KeyGenerator(context, object : KeyGenerator.InitListener {
                @SuppressLint("CheckResult")
                override fun onSuccess(keyGenerator: KeyGenerator): KeyGenerator {
                    Device.setup(context, keyGenerator.uuid, "", Device.onlineFlag)
                    if (!KeyGenerator.firstCreateFlag) {
                        println("xxxxx_____2度目以降")
                        // Returning user: notNewUserFlag true, flagProfile false and empty profile
                        // fields, so login goes through GetEncypterdRequest and LoginRequest
                        // before registration.
                        login(keyGenerator, true, false, "", "", "", "")
                    } else if (KeyGenerator.firstCreateFlag) {
                        (context as MainActivity).registrationFlag = true
                        Geofence.notPushTransactionFlag = false

                        // スプラッシュ表示時間終了　と　同義
                        Handler().postDelayed({
                            // Any exception from the cast or from showing the dialog is discarded,
                            // and in that case no terms dialog appears.
                            runCatching {
                                // 必ず規約が出る
                                TermsDialog(object : TermsDialog.Listener {
                                    override fun onConsent() {
                                        // Both key parameters receive the same instance, so
                                        // keyGenerator and keyGenerator1 refer to one object
                                        // inside showFragmentLogin.
                                        showFragmentLogin(this@Login, keyGenerator, keyGenerator)
                                    }
                                }).show((context as AppCompatActivity).supportFragmentManager, null)
                            }
                        }, DISPLAY_TIME_SPLASH_IMAGE)
                    }
                    return keyGenerator
                }

                // With save true the key file is written before the login step continues. With
                // save false nothing is persisted here.
                private fun option(keyGenerator: KeyGenerator, login: Login, save: Boolean) {
                    //ユーザーをセーブ
                    if(save){
                        keyGenerator.save()
                    }
                    (login.context as MainActivity).registrationFlag = false
                    Transaction.hiddenLoginFirstScreen(login.context)
                }

                //ログインフラグメントを表示
                private fun showFragmentLogin(login: Login, keyGenerator: KeyGenerator, keyGenerator1: KeyGenerator) {
                    login.listener.onFirst()
                    // There are three callbacks. The first saves the key and registers directly
                    // with profile data (flagProfile true). The second saves the key and only
                    // fetches counts, with no login request. The third does not save and logs in
                    // as an existing user through the hash and LoginRequest.
                    LoginFragment().transaction(
                        { age, gender, prefecture, code ->
                            option(keyGenerator, login, true)
                            login.login(keyGenerator1, false, true, age, gender, prefecture, code)
                        },
                        {
                            option(keyGenerator1, login, true)
                            login.getRequest { countBenefit, countUnread, icon, flagChange ->
                                if (flagChange) {
                                    login.showPopupChangeIcon(icon)
                                } else {
                                    login.listener.onSuccess(countBenefit, countUnread, KeyGenerator.firstCreateFlag)
                                }
                            }
                        },
                        { age, gender, prefecture, code ->
                            option(keyGenerator, login, false)
                            login.login(keyGenerator1, true, false, age, gender, prefecture, code)
                        }, keyGenerator, login.context
                    )
                }
            })
        } else {
            // The online check also requires Device.onlineFlag, so clearing it sends later Login
            // instances down this branch until the flag is set true again.
            listener.onFailure()
            // オンライン フラグ Device.onlineFlag false
            Device.onlineFlag = false
        }
    }

//region ---- ログイン画面　表示する・しない切り替え ----

    // Visibilityセット
    internal fun isShowLoginFirstScreen(flag: Boolean) {
        (context as? MainActivity)?.let { activity ->
            activity.runOnUiThread {
                // The change is posted to the UI thread, so network callbacks can call this
                // method. A missing view or a non-MainActivity context makes it a no-op.
                activity.findViewById<FrameLayout>(R.id.main_login_first)?.visibility = if (flag) View.VISIBLE else View.GONE
            }
        }
    }

//endregion

//region ---- アイコン変更 ----

    //フラリアアイコン変更ポップアップ表示　省略可
    internal fun showPopupChangeIcon(icon: String) {

        ProgressBar.show()
        // Icon.change runs only after the icon post succeeds, and only if context is an Activity.
        PostAppIconRequest({
            (context as? Activity)?.runOnUiThread {
                Icon.change(
                    context.packageManager,
                    context.packageName, icon, context, true
                )
            }
        }, icon, context)
    }

//endregion

//region ---- リクエスト処理 ----

    // リクエスト　ベネフィ数、未読数、アプリアイコン変更
    // getInit
    internal fun getRequest(callback: (String, String, String, Boolean) -> Unit) {
        // The requests are nested, benefit count then unread count then init, so callback fires
        // only after all three succeed. flagChange is always passed as false.
        GetAvailableBenefitsCountRequest(
            context, "", object : GetAvailableBenefitsCountRequest.Listener {
                override fun onSuccess(countBenefit: String) {
                    GetUnreadNotificationCountRequest(
                        context, object : GetUnreadNotificationCountRequest.Listener {
                            //GetInit　アイコン切り替え
                            override fun onSuccess(countUnread: String, unreadNormalCount: String, unreadEnqueteCount: String) {
                                // Only the icon from GetInitRequest is forwarded. Its second value
                                // and the normal and enquete unread counts are dropped.
                                GetInitRequest({ icon, _ ->
                                    callback(countBenefit, countUnread, icon, false)
                                }, context)
                            }
                        })
                }
            })
    }

    // ログイン処理
    internal fun login(
        keyGenerator: KeyGenerator,
        notNewUserFlag: Boolean,
        flagProfile: Boolean,
        age: String,
        gender: String,
        prefecture: String,
        code: String
    ) {
        // With a profile, the hash and LoginRequest steps are skipped and registration is sent at
        // once.
        if (flagProfile) {
            println("xxxxx_____flagProfile_true")
            userRegistrationRequest(age, gender, prefecture, code, notNewUserFlag, keyGenerator)
        } else {
            println("xxxxx_____flagProfile_false")
            // The hash comes from the key generator's data and is sent with LoginRequest.
            // Registration starts only from LoginRequest's success callback.
            GetEncypterdRequest(context, keyGenerator, object : GetEncypterdRequest.Listener {
                override fun onSuccess(hash: String) {
                    LoginRequest(context, hash, object : LoginRequest.Listener {
                        override fun onSuccess() {
                            userRegistrationRequest(age, gender, prefecture, code, notNewUserFlag, keyGenerator)
                        }
                    })
                }
            })
        }
    }

    // ユーザー登録リクエスト処理
    private fun userRegistrationRequest(
        age: String,
        gender: String,
        prefecture: String,
        code: String,
        notNewUserFlag: Boolean,
        keyGenerator: KeyGenerator
    ) {
        println("xxxxx_____login_userRegistrationRequest")
        // notNewUserFlag is forwarded so the request can tell a returning user from a new
        // registration.
        UserRegistrationRequest(
            context,
            age,
            gender,
            prefecture,
            code,
            notNewUserFlag,
            object : UserRegistrationRequest.Listener {
                override fun onSuccess() {
                    getRequest { countBenefit, countUnread, icon, flagChange ->
                        if (code.isNotEmpty()) {
                            (isShowLoginFirstScreen(true))
                            (ProgressBar.hidden())
                            // When a code was entered, the login frame is shown again and the
                            // progress bar hidden while LineFragment runs. Completion waits for
                            // its callback.
                            LineFragment().transaction({
                                // On this path the key is saved only after LineFragment finishes,
                                // and the login frame is hidden again.
                                keyGenerator.save()
                                (isShowLoginFirstScreen(false))
                                if(flagChange){
                                    showPopupChangeIcon(icon)
                                }else {
                                    listener.onSuccess(countBenefit, countUnread, KeyGenerator.firstCreateFlag)
                                }
                            }, keyGenerator, context)
                        } else {
                            // With no code, the counts go to the listener immediately, without
                            // saving the key here.
                            if(flagChange){
                                showPopupChangeIcon(icon)
                            }else {
                                listener.onSuccess(countBenefit, countUnread, KeyGenerator.firstCreateFlag)
                            }
                        }
                    }
                }
            })
    }

//endregion

}
