/*
 * Converts an HTML string to styled text, using legacy-mode fromHtml on API 24 and later and the
 * one-argument overload below that.
 */
package jp.co.norratro.furari.system

import android.os.Build
import android.text.Spanned

class Html {
    // HTMLをテキストに変換するメソッド
    fun set(text: String): Spanned {
        return when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            true -> android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY)
            else -> android.text.Html.fromHtml(text)
        }
    }
}
