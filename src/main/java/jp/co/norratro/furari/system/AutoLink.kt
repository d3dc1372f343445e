/*
 * Turns URLs and phone numbers inside a string into tappable spans on a TextView. isLink scans the
 * text with one regex and wraps every match in a Click span. On tap, Click tests its matched text
 * again to choose between opening a web page and starting the dialer.
 */
package jp.co.norratro.furari.system

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import java.util.regex.Pattern

class AutoLink {
    companion object {
        /**
         * URLと電話番号をタップ可能なリンクにして設定する.
         *
         * @param   [textView] 設定対象のTextViewです.
         * @param   [target] 表示する文字列です.
         */
        fun isLink(textView: TextView?, target: String) {
            // runCatching swallows any exception, so a failure leaves the view with whatever text
            // was set up to that point.
            kotlin.runCatching {
                textView?.text = ""
                val spannable = SpannableString.valueOf(target)
                // There are three alternatives: an http, https, ftp or file URL; a run of 8 to 12
                // half- or full-width digits; or three groups of 2 to 4 digits joined by a hyphen,
                // a full-width hyphen or a long-vowel mark, such as 03-1234-5678.
                val pattern = (
                    Pattern.compile(
                        "" +
                            "((https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])" +
                            "|([0-9０-９]{8,12})" +
                            "|([0-9０-９]{2,4}[-－ー][0-9０-９]{2,4}[-－ー][0-9０-９]{2,4})"
                    )
                )
                val matcher = pattern.matcher(target)

                while (matcher.find()) {
                    val group = matcher.group()
                    spannable.setSpan(Click(group), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The spannable and movement method are reassigned on every match. With no
                    // match the text stays empty, and the check below relies on that.
                    textView?.text = spannable
                    textView?.movementMethod = LinkMovementMethod.getInstance()
                }

                /* リンクが無ければそのまま表示 */
                if (textView?.text != null && textView.text.isEmpty()) {
                    // Reached only when nothing matched, so the plain target is shown. A null
                    // textView skips this.
                    textView.text = target
                }
            }
        }

        private class Click(val value: String) : ClickableSpan() {
            override fun onClick(view: View) {
                when {
                    Regex("" +
                        "((https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])" +
                        "|"
                        ).matches(value) -> {
                        val context = view.context
                        Transaction.web(context as? Activity, value)
                    }
                    Regex("" +
                        "([0-9０-９]{8,12})" +
                        "|"
                        ).matches(value) -> {
                        view.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$value")))
                    }
                    Regex("" +
                        "([0-9０-９]{2,4}[-－ー][0-9０-９]{2,4}[-－ー][0-9０-９]{2,4})"
                        ).matches(value) -> {
                        // For example, 03-1234-5678 fails the URL and plain-digit tests and
                        // reaches this branch, dialing tel:03-1234-5678 with its separators kept.
                        view.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$value")))
                    }
                    else -> {
                        println("ERROR")
                    }
                }
            }
        }
    }
}
