/*
 * Shows the terms page in a WebView and reports consent through Listener when the user taps the
 * consent button. The button only becomes active once the page has finished loading.
 */
package jp.co.norratro.furari.dialog

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import jp.co.norratro.furari.R

class TermsDialog(private val listener: Listener) : FurariDIalog(R.layout.dialog_terms, R.style.FadeAnimation, true, false)
{
    interface Listener
    {
        fun onConsent()
    }

    override fun onSetup() {

        setStatusBarTextColorBlack()
        setPadding(requireView().findViewById(R.id.terms_view), 0, 0, 0, 0)
        requireView().findViewById<WebView>(R.id.terms_web).webViewClient = object : WebViewClient()
        {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // 非表示
                requireView().findViewById<ProgressBar>(R.id.terms_progress_bar)?.run {
                    visibility = View.INVISIBLE
                }

                requireView().findViewById<FrameLayout>(R.id.terms_button)?.run {
                    setOnClickListener {
                        dismiss()
                        listener.onConsent()
                    }
                }
            }
        }

        // Loading starts only after the client is set, so the onPageFinished callback cannot be
        // missed.
        requireView().findViewById<WebView>(R.id.terms_web).loadUrl(getString(R.string.url_lead) + getString(
                    R.string.url_therms))
    }
}
