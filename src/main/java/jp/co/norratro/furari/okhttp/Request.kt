/*
 * Sends a form POST as soon as a Request is constructed and reports the result through its
 * Listener. The constructor checks the context and connectivity, builds the call with header() and
 * enqueues it, so results arrive later on OkHttp's callback thread. A parsed JSON reply goes to
 * Error.check, whose callbacks lead to success, an error popup, or a re-login followed by a fresh
 * Request with the same URL, body and listener. Offline, IO, parse and server failures all end in
 * setupErrorPopup.
 */
package jp.co.norratro.furari.okhttp

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.util.concurrent.TimeUnit
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.LoadingDialog
import jp.co.norratro.furari.okhttp.api.PostErrorLogRequest
import jp.co.norratro.furari.system.Error
import jp.co.norratro.furari.system.Network
import jp.co.norratro.furari.user.Device
import jp.co.norratro.furari.user.Login
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

private const val HEADER_SESSION_ID = "furari-session-id"

private const val HEADER_TERMINAL_ID = "furari-terminal-id"

private const val HEADER_MODEL = "furari-app-model"

private const val HEADER_OS = "furari-app-os"

/**
 * This is the value sent under HEADER_OS, not a header name.
 */
private const val HEADER_OS_TYPE = "Android"

private const val HEADER_OS_VERSION = "furari-app-os-version"

private const val HEADER_APP_VERSION = "furari-app-version"

private const val HEADER_LANGUAGE = "furari-app-language"

private const val HEADER_LANGUAGE2 = "furari-app-language2"

/**
 * Compared with url in onFailure, so that only a failed post to this path gets errorMessage
 * appended to the logged text.
 */
private const val API_ERROR_LOG = "api/native/record_erro_log"

/**
 * Construction alone fires the request. errorCode and errorMessage are used only when the call
 * fails, to build the error-log report.
 */
class Request(
    context: Context?,
    url: String,
    post: RequestBody,
    listener: Listener,
    errorCode: String = "",
    errorMessage: String = ""
) {
    init {
        // With no context nothing is sent and the listener is never called; only the progress bar
        // is hidden.
        if (context == null) {
            ProgressBar.hidden()
        } else {
            if (!Network.isOnline(context)) {
                this.setupErrorPopup(context, R.string.text93, listener)
            } else {
                // The connect timeout is 10 seconds, and the full address is the R.string.url_lead
                // string followed by the relative path, for example url_lead +
                // "api/auth/account_delete".
                OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS).build()
                    .newCall(header(context.getString(R.string.url_lead) + url, post))
                    .enqueue(object : Callback {
                        // Any IOException, including the connect timeout, logs a timeout entry,
                        // then fails with no dialog text. For url "api/auth/account_delete" the
                        // logged text is 【タイムアウト】api/auth/account_delete, and for the error-log
                        // path with errorMessage "x" it ends in （x）.
                        override fun onFailure(call: Call, error: IOException) {
                            // The error-log API itself carries its message so the failed report is not lost
                            PostErrorLogRequest(context, errorCode, "【タイムアウト】" + url + if (API_ERROR_LOG == url) "（" + errorMessage + "）" else "", object : PostErrorLogRequest.Listener {
                                override fun onSuccess() {}
                            })
                            setupErrorPopup(context, null, listener)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // A missing body becomes the text "null", which JSONObject rejects, so
                            // it takes the else branch like any non-JSON body.
                            val responseObject = runCatching { JSONObject(response.body?.string().toString()) }
                            if (responseObject.exceptionOrNull() == null) {
                                Error.check(context, responseObject.getOrThrow(), object : Error.Listener {
                                    override fun onError() {
                                        setupErrorPopup(context, null, listener)
                                    }

                                    override fun onSuccess() {
                                        listener.onSuccess(responseObject.getOrThrow())
                                    }

                                    override fun onReLogin() {
                                        // While Device.resetFlag is set, no automatic re-login is
                                        // tried; the user gets the text93 popup instead.
                                        if (Device.resetFlag) {
                                            setupErrorPopup(context, R.string.text93, listener)
                                        } else {
                                            Login(context, object : Login.Listener {
                                                override fun onFailure() {
                                                    setupErrorPopup(context, R.string.text93, listener)
                                                }

                                                override fun onSuccess(awardCount: String, unReadCount: String, firstLoginFlag: Boolean) {
                                                    // Retry the original request once logged in again
                                                    Request(context, url, post, listener)
                                                }
                                            })
                                        }
                                    }
                                })
                            } else {
                                setupErrorPopup(context, R.string.text93, listener)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Despite its name, builds the whole POST request: the URL, the body and seven headers taken
     * from Device.
     */
    private fun header(url: String, requestBody: RequestBody): okhttp3.Request {
        return okhttp3.Request.Builder()
            .url(url)
            .post(requestBody)
            .header(HEADER_SESSION_ID, Device.sessionId)
            .header(HEADER_TERMINAL_ID, Device.identificationId)
            .header(HEADER_MODEL, Device.model)
            .header(HEADER_OS, HEADER_OS_TYPE)
            .header(HEADER_OS_VERSION, Device.os)
            .header(HEADER_APP_VERSION, Device.appVersion)
            .header(HEADER_LANGUAGE, Device.language)
            .build()
    }

    /**
     * Shared failure exit: hides both progress indicators, shows an Error dialog only when
     * stringId is given, then calls listener.onError. With a stringId, context must be an
     * AppCompatActivity, because it is cast to reach the fragment manager.
     */
    private fun setupErrorPopup(context: Context, stringId: Int?, listener: Listener) {
        ProgressBar.hidden()
        LoadingDialog.hidden()
        if (stringId != null) {
            Error.dialog((context as AppCompatActivity).supportFragmentManager, false, context.getString(stringId), null)
        }
        listener.onError()
    }

    interface Listener {
        /**
         * Both methods default to no-ops that return null, so implementers override only what they
         * need.
         */
        fun onSuccess(responseObject: JSONObject): Unit? = null
        fun onError(): Unit? = null
    }
}
