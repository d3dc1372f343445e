/*
 * Sorts a server JSON response into success, re-login or error, and shows the matching
 * confirmation dialog for errors. check reads the "message" and "error_code" keys into shared
 * companion fields. If either key is missing, the caller gets onSuccess. Session codes trigger
 * onReLogin. Every other code hides the loading dialog and, on the UI thread, lets
 * setupErrorDialog pick a dialog by code before onError runs. Both dialog overloads wrap
 * ConfirmDialog and swallow any exception thrown while building or showing it.
 */
package jp.co.norratro.furari.system

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.get
import androidx.fragment.app.FragmentManager
import jp.co.norratro.furari.R
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.LoadingDialog
import jp.co.norratro.furari.fragment.others.OthersFragment
import jp.co.norratro.furari.navigation.NavigationBar
import org.json.JSONObject

/**
 * Holds no instance state: everything lives in the companion object, so the two fields are shared
 * process-wide and every check call overwrites them.
 */
class Error {

    companion object {

        /**
         * This is assigned before errorCode is read. A response with "message" but no "error_code"
         * still replaces it, even though check then reports success.
         */
        var errorMessage = ""

        private var errorCode = ""

        /**
         * For example, {"message":"m","error_code":"614"} leads to a dialog showing "m" and then
         * onError, and {"message":"m","error_code":"108"} leads only to onReLogin. Exactly one
         * listener callback runs per call.
         */
        fun check(context: Context, responseObject: JSONObject, listener: Listener) {
            runCatching {
                errorMessage = responseObject.getString(GET_MESSAGE)
                errorCode = responseObject.getString(GET_ERROR_CODE)
            }.onSuccess {
                // セッション切れのエラーコードの場合
                when (errorCode) {
                    // These four codes call onReLogin and return from check at once, on the
                    // calling thread. No dialog is shown and the loading dialog is not hidden.
                    ERROR_SESSION_CODE_01,
                    ERROR_SESSION_CODE_02,
                    ERROR_SESSION_CODE_03,
                    ERROR_NOT_LOGIN_CODE_01 -> {
                        listener.onReLogin()
                        return
                    }
                    else -> {
                        // The loading dialog is hidden before the error dialog appears. context
                        // must be an AppCompatActivity: the cast sits outside runCatching, so any
                        // other Context throws ClassCastException to the caller.
                        LoadingDialog.hidden()
                        (context as AppCompatActivity).runOnUiThread {
                            // let discards the returned activity, so onError runs on the UI thread
                            // right after setupErrorDialog returns.
                            setupErrorDialog(context).let {
                                listener.onError()
                            }
                        }
                    }
                }
            }.onFailure {
                // A JSONException from either getString lands here, so a response lacking
                // "message" or "error_code" is treated as success.
                listener.onSuccess()
            }
        }

        private fun setupErrorDialog(appCompatActivity: AppCompatActivity): AppCompatActivity {
            // Writes the code to standard output, which Android routes to logcat.
            println(errorCode)

            when(errorCode) {
                // アップデート訴求
                ERROR_UPDATE -> {
                    // On approval, the store page opens in a viewer, then the activity finishes
                    // and its task moves to the back.
                    dialog(appCompatActivity.supportFragmentManager, false, appCompatActivity.getString(R.string.text106), object: ConfirmDialog.Listener {
                        override fun onApproval(text: String) {
                            val uri = Uri.parse(URL_GOOGLE_STORE)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            appCompatActivity.startActivity(intent)
                            appCompatActivity.finish()
                            appCompatActivity.moveTaskToBack(true)
                        }
                    })
                }
                // ユーザID重複
                ERROR_DUPLICATE_USER_ID -> {
                    dialog(appCompatActivity.supportFragmentManager, false, appCompatActivity.getString(R.string.text106), null)
                }
                // キーが一致しない
                ERROR_ILLEGAL_KEY -> {
                    dialog(appCompatActivity.supportFragmentManager, false, appCompatActivity.getString(R.string.text104), null)
                }
                // 不正なユーザ
                ERROR_NOT_EXIST_USER -> {
                    dialog(appCompatActivity.supportFragmentManager, false, appCompatActivity.getString(R.string.text105), null)
                }
                ERROR_LINE_CODE_01 -> {
                    // mailRegistrationFlag is set before the click on the navigation child at
                    // SELECT_POSITION_OTHER. Nothing is clicked if navigationBar is null.
                    dialog(appCompatActivity.supportFragmentManager, false, appCompatActivity.getString(R.string.popup_02), object: ConfirmDialog.Listener {
                        override fun onApproval(text: String) {
                            OthersFragment.mailRegistrationFlag = true
                            NavigationBar.navigationBar?.get(NavigationBar.SELECT_POSITION_OTHER)?.performClick()
                        }
                    })
                }
                ERROR_LINE_CODE_02 -> {
                    dialog(appCompatActivity.supportFragmentManager, false, appCompatActivity.getString(R.string.popup_01), object: ConfirmDialog.Listener {
                        override fun onApproval(text: String) {
                            NavigationBar.navigationBar?.get(NavigationBar.SELECT_POSITION_OTHER)?.performClick()
                        }
                    })
                }
                // 不正QR
                ERROR_NOT_FURARI_QR -> {
                    // Shows the server's own message rather than a string resource.
                    dialog(appCompatActivity.supportFragmentManager, false, errorMessage, null)
                }
                ERROR_LOCATION_CODE_01,
                ERROR_LOCATION_CODE_02 -> {
                    // Same as the QR case, but passes true as ConfirmDialog's first argument.
                    dialog(appCompatActivity.supportFragmentManager, true, errorMessage, null)
                }
                // GPS_01、GPS_03
                ERROR_GPS_01,
                ERROR_GPS_03 -> {
                    // Uses the five-argument overload: text132 is the message, text134 the OK
                    // label and text60 the close label. Approval calls GPS.start with
                    // PERMISSION_REQUEST_CODE_ERROR and no listener.
                    dialog(appCompatActivity.supportFragmentManager, appCompatActivity.getString(R.string.text132), appCompatActivity.getString(R.string.text134), appCompatActivity.getString(R.string.text60), object: ConfirmDialog.Listener {
                        override fun onApproval(text: String) {
                            GPS.start(appCompatActivity, Permission.PERMISSION_REQUEST_CODE_ERROR, null)
                        }
                    })
                }
                // GPS_02
                ERROR_GPS_02 -> {
                    dialog(appCompatActivity.supportFragmentManager, appCompatActivity.getString(R.string.text132), appCompatActivity.getString(R.string.text134), appCompatActivity.getString(R.string.text60), object: ConfirmDialog.Listener {
                        override fun onApproval(text: String) {
                            // The "package:" URI opens this app's own details screen in system
                            // settings.
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${appCompatActivity.packageName}"))
                            appCompatActivity.startActivity(intent)
                        }
                    })
                }
                // GPS_04、GPS_05
                ERROR_GPS_04, ERROR_GPS_05 -> {
                    // The dialog depends on the Boolean passed to the isStart callback. True shows
                    // the server message; false shows the same location prompt as GPS_01 and
                    // GPS_03.
                    GPS.isStart({
                        if (it) {
                            dialog(appCompatActivity.supportFragmentManager, true, errorMessage, null)
                        } else {
                            dialog(appCompatActivity.supportFragmentManager, appCompatActivity.getString(R.string.text132), appCompatActivity.getString(R.string.text134), appCompatActivity.getString(R.string.text60), object : ConfirmDialog.Listener {
                                override fun onApproval(text: String) {
                                    GPS.start(appCompatActivity, Permission.PERMISSION_REQUEST_CODE_ERROR, null)
                                }
                            })
                        }
                    }, appCompatActivity)
                }
                // その他の一般系エラー
                else -> {
                    // 招待コードのチェック完了メッセージは置き換えて表示する
                    val message = if ("furari招待コードのチェックが完了しました" == errorMessage) {
                        "存在しない招待コードです。"
                    } else {
                        errorMessage
                    }
                    // Only an exact match on that one message is replaced. Any other message is
                    // shown unchanged, with a single OK button and no listener.
                    dialog(appCompatActivity.supportFragmentManager, false, message, null)
                }
            }
            return appCompatActivity
        }

        /**
         * Builds a one-button dialog labelled "OK" with a null close label. Any exception from
         * construction or show is discarded, so no dialog appears and the caller is not told.
         */
        fun dialog(fragmentManager: FragmentManager, imageFlag: Boolean, message: String, listener: ConfirmDialog.Listener?) {
            runCatching {
                ConfirmDialog(imageFlag, message, "OK", null, listener).show(fragmentManager, null)
            }
        }

        /**
         * Always passes false as ConfirmDialog's first argument, and lets the caller set both
         * button labels.
         */
        fun dialog(fragmentManager: FragmentManager, message: String, okButtonText: String, closseButtonText: String?, listener: ConfirmDialog.Listener?) {
            runCatching {
                ConfirmDialog(false, message, okButtonText, closseButtonText, listener).show(fragmentManager, null)
            }
        }
    }

    /**
     * check calls exactly one of these per response; onError is called on the UI thread.
     */
    interface Listener {

        fun onSuccess()

        fun onReLogin()

        fun onError()
    }
}

/**
 * Address opened by the update dialog's approval action.
 */
private const val URL_GOOGLE_STORE = "https://play.google.com/store/apps/details?id=jp.co.norratro.furari&hl=ja"

// セッション関連
private const val ERROR_SESSION_CODE_01 = "2"
/**
 * Codes are compared as exact strings, so a differently formatted value such as "0108" does not
 * match.
 */
private const val ERROR_SESSION_CODE_02 = "108"
private const val ERROR_SESSION_CODE_03 = "113"

/**
 * Handled the same as the session codes: it leads to onReLogin.
 */
private const val ERROR_NOT_LOGIN_CODE_01 = "129"

// アップデート
private const val ERROR_UPDATE = "1"

// ユーザIDが既に登録されている。
private const val ERROR_DUPLICATE_USER_ID = "101"

// キーが一致しない
private const val ERROR_ILLEGAL_KEY = "102"

// 不正なユーザ
private const val ERROR_NOT_EXIST_USER = "103"

/**
 * Its dialog sets mailRegistrationFlag before switching tabs.
 */
private const val ERROR_LINE_CODE_01 = "312"

/**
 * Like 312, but switches tabs without setting the flag.
 */
private const val ERROR_LINE_CODE_02 = "313"

// 不正QR
private const val ERROR_NOT_FURARI_QR = "618"

/**
 * Both location codes share the dialog built with true as its first argument.
 */
private const val ERROR_LOCATION_CODE_01 = "614"
private const val ERROR_LOCATION_CODE_02 = "620"

/**
 * 636 and 1244 offer GPS.start, while 739 opens the app settings screen.
 */
private const val ERROR_GPS_01 = "636"
private const val ERROR_GPS_02 = "739"
private const val ERROR_GPS_03 = "1244"

/**
 * These two codes choose their dialog through the GPS.isStart callback.
 */
private const val ERROR_GPS_04 = "1221"
private const val ERROR_GPS_05 = "1245"

/*******************************************************************************
 * レスポンスOBJECT関連
 ******************************************************************************/

private const val GET_MESSAGE = "message"
/**
 * check needs both keys; if either is absent, the response counts as success.
 */
private const val GET_ERROR_CODE = "error_code"
