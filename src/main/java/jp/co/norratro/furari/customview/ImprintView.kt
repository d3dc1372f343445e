/*
 * Hosts a web-based stamp screen. setup asks EchossServiceProvider for a service URL; on success
 * it loads that URL into the inflated WebView and attaches the custom client. The page then
 * reports its state by navigating to URLs. The client catches these, matches them against the
 * marker strings at the bottom of the file and turns them into calls on the caller's Listener. The
 * WebView is disabled from a press until the page reports the result, which arrives as
 * onPressSuccess or onPressError.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.norletro.echossserviceprovider.EchossServiceProvider

import java.net.URLDecoder

import jp.co.norratro.furari.R
import jp.co.norratro.furari.user.Device

import org.json.JSONObject

class ImprintView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): FrameLayout(context, attrs) {

    init {
        // The inflated layout must contain a WebView with id imprint_web, because setup looks it
        // up by that id.
        inflate(context, R.layout.custom_imprint_view, this)
    }


    /**
     * The provider gets a white background, opacity "0" and no loading indicator, then requests
     * the URL with this merchant, the device uuid and the license id from resources. The result
     * arrives later through the callback, so the provider is returned before the WebView has any
     * page. A null context sends a null license id.
     */
    fun setup(context: Context?, merchantId: String, listener: Listener): EchossServiceProvider {
        val echossServiceProvider: EchossServiceProvider = EchossServiceProvider()
        echossServiceProvider.setBackgroundColor("#FFFFFF")
        echossServiceProvider.setBackgroundOpacity("0")
        echossServiceProvider.setLoadingYn("N")
        echossServiceProvider.getEchossServiceURL(context, "JP", "furari", merchantId, Device.uuid, context?.getString(R.string.echoss_license_id), "", object : EchossServiceProvider.OnDataListener
        {
            override fun onSuccess(url: String?)
            {
                findViewById<WebView>(R.id.imprint_web).run {
                    // JavaScript is on because the page reports back by navigating, and the client
                    // is set before loadUrl so those navigations reach it. A null URL loads an
                    // empty string.
                    settings.javaScriptEnabled = true
                    webViewClient = Clinet(listener)
                    loadUrl(url ?: "")
                }
            }

            override fun onError(errorCode: String, errorMessage: String)
            {
                // A failed URL request is reported the same way as an initerror from the page, and
                // the code and message are dropped.
                listener.onInitError()
            }
        })
        return echossServiceProvider
    }

    /**
     * Being an inner class, this client reads its error strings from the outer view's context.
     */
    private inner class Clinet(private val listener: Listener): WebViewClient(){

        /**
         * Returns true for every URL, so the WebView never navigates by itself, even for URLs that
         * match no marker. Markers are matched as substrings of the raw URL, and the first match
         * in the order listed wins. Parameters are read from the percent-decoded form.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
        {
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            when {
                url.contains(RESPONSE_INIT_SUCCESS) -> listener.onInitSuccess()
                url.contains(RESPONSE_INIT_ERROR) -> listener.onInitError()
                url.contains(RESPONSE_STAMP_IMPRINT) -> {
                    // The view stays disabled while a stamp is in progress; the onstamp and
                    // onerror branches enable it again.
                    view.isEnabled = false
                    listener.onPress()
                }
                url.contains(RESPONSE_STAMP_SUCCESS) -> {
                    // Example: a decoded URL ending in onstamp?{"token":"abc"}&x=1 gives the query
                    // {"token":"abc"}&x=1, the first parameter {"token":"abc"} and the token abc.
                    // If there is no "?", the index is -1, so the whole URL is taken and the JSON
                    // parse fails.
                    val queryIndex = decodedUrl.indexOf("?")
                    val query = decodedUrl.substring(queryIndex + 1)
                    val param = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Any failure, such as no parameter, bad JSON or no token key, is caught and
                    // becomes onPressError with text88. The view is enabled again only when the
                    // first parameter exists.
                    val token = runCatching {
                        val json = param[0]
                        view.isEnabled = true
                        JSONObject(json).getString(DIGITAL_STAMP_TOKEN)
                    }
                    if (token.exceptionOrNull() == null) listener.onPressSuccess(token.getOrThrow())
                    else listener.onPressError(context.getString(R.string.text88))
                }
                url.contains(RESPONSE_STAMP_ERROR) -> {
                    view.isEnabled = true
                    // The error code follows the "?" (e.g. "...onerror?A002"); an unknown code
                    // falls to the generic text88.
                    when (decodedUrl.substringAfter("?")) {
                        ERROR_STAMP_RESPONSE_BAD_01, ERROR_STAMP_RESPONSE_BAD_02, ERROR_STAMP_RESPONSE_BAD_03 -> listener.onPressError(context.getString(R.string.text89))
                        ERROR_STAMP_DIFFERENT_01, ERROR_STAMP_DIFFERENT_02 -> listener.onPressError(context.getString(R.string.text90))
                        ERROR_SERVER -> listener.onPressError(context.getString(R.string.text91))
                        ERROR_NOT_NORMAL_PROCESSING -> listener.onPressError(context.getString(R.string.text92))
                        ERROR_NETWORK_INSTABILITY -> listener.onPressError(context.getString(R.string.text93))
                        ERROR_NOT_BROWSER_SUPPORTED -> listener.onPressError(context.getString(R.string.text94))
                        ERROR_NOT_DEVICE_SUPPORTED -> listener.onPressError(context.getString(R.string.text95))
                        else -> listener.onPressError(context.getString(R.string.text88))
                    }
                }
                // Nothing is done here, but the return below still consumes the navigation.
                url.contains(RESPONSE_STAMP_CLOSE) -> {
                    // WebView를 종료하는 경우
                }
            }
            return true
        }
    }


    /**
     * Init callbacks come either from setup's URL request or from the page's initsuccess and
     * initerror markers. Press callbacks follow the onbeforestamp, onstamp and onerror markers.
     */
    interface Listener{
        fun onInitError()
        fun onInitSuccess()
        fun onPress()
        fun onPressError(error: String)
        fun onPressSuccess(token: String)
    }
}

/**
 * These are substrings looked for in URLs the page navigates to, and each one selects a single
 * branch of shouldOverrideUrlLoading.
 */
private const val RESPONSE_INIT_SUCCESS = "initsuccess"
private const val RESPONSE_INIT_ERROR = "initerror"
private const val RESPONSE_STAMP_IMPRINT = "onbeforestamp"
private const val RESPONSE_STAMP_SUCCESS = "onstamp"
private const val RESPONSE_STAMP_ERROR = "onerror"
private const val RESPONSE_STAMP_CLOSE = "close"

/**
 * This key is read from the JSON object in the first query parameter of an onstamp URL.
 */
private const val DIGITAL_STAMP_TOKEN = "token"

private const val DIGITAL_STAMP_SCHEME = "furari"
private const val DIGITAL_STAMP_LOADING = "N"
private const val DIGITAL_STAMP_OPTION = ""
private const val DIGITAL_STAMP_BACKGROUND_COLOR = "#FFFFFF"
private const val DIGITAL_STAMP_BACKGROUND_OPACITY = "0"
private const val DIGITAL_STAMP_COUNTRY = "JP"

// 에러코드
private const val ERROR_STAMP_RESPONSE_BAD_01: String = "A001"
private const val ERROR_STAMP_RESPONSE_BAD_02: String = "AUTH004"
private const val ERROR_STAMP_RESPONSE_BAD_03: String = "ES06"
private const val ERROR_STAMP_DIFFERENT_01: String = "A002"
private const val ERROR_STAMP_DIFFERENT_02: String = "A006"
private const val ERROR_SERVER: String = "A003"
private const val ERROR_NOT_NORMAL_PROCESSING: String = "A004"
private const val ERROR_NETWORK_INSTABILITY: String = "ES01"
private const val ERROR_NOT_BROWSER_SUPPORTED : String = "ES02"
private const val ERROR_NOT_DEVICE_SUPPORTED: String = "ES03"
