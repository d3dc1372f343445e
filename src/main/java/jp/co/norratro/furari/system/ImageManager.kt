/*
 * Converts dp values to pixels and builds image URLs from the url_lead string resource, an image
 * path, a density suffix and a timestamp. Devices at density 1.75 or lower get the "_mdpi.png?t="
 * suffix, and denser ones get "_xhdpi.png?t=". For example, density 2.0 on API 26 gives lead + url
 * + "_xhdpi.png?t=" + timestamp. get also forces mdpi on API 24 and below, whereas
 * discriminationUrl uses density alone.
 */
package jp.co.norratro.furari.system

import android.content.Context
import android.os.Build
import jp.co.norratro.furari.R

/**
 * This is the density threshold. A value of 1.75 itself still selects mdpi, because the
 * comparisons use >=.
 */
private const val DISPLAY_METRICS_DENSITY = 1.75

//URLに使う名称 mdpi
private const val URL_IMAGE_TYPE_MDPI = "_mdpi.png?t="

//URLに使う名称 xhdpi
private const val URL_IMAGE_TYPE_XHDPI = "_xhdpi.png?t="

class ImageManager {

    companion object {

        //dpからピクセルの値に変換を行う
        fun dp(context: Context?, dp: Int): Int {

            // A null context, resources or displayMetrics returns 0. Example: dp 10 at density
            // 2.625 gives 26.25 + 0.5 = 26.75, truncated to 26.
            val density = context?.resources?.displayMetrics?.density ?: return 0
            return (dp * density + 0.5).toInt()
        }

        //画像のURLを取得する
        fun get(context: Context?, url: String?, imageTimeStamp: String?): String {

            if (context == null) {

                return ""
            }

            //URL
            val lead = context.getString(R.string.url_lead)

            //densityがminSupportより低ければmdpi
            val density = context.resources.displayMetrics.density

            // On API 24 (N) and below, mdpi is returned whatever the density.
            return if (Build.VERSION_CODES.N >= Build.VERSION.SDK_INT) {
                //7.0以下はmdpi

                pipImage(url, lead, imageTimeStamp)

            } else {
                //7.1以上

                if (DISPLAY_METRICS_DENSITY >= density) {
                    //densityが低ければmdpi

                    pipImage(url, lead, imageTimeStamp)
                } else {
                    pipImageXHDPI(url, lead, imageTimeStamp)
                }
            }
        }

        private fun pipImage(url: String?, lead: String, timeStamp: String?): String {

            // Kotlin string templates render a null url or timeStamp as the text "null".
            return "$lead$url$URL_IMAGE_TYPE_MDPI$timeStamp"
        }

        private fun pipImageXHDPI(url: String?, lead: String, timeStamp: String?): String {

            return "$lead$url$URL_IMAGE_TYPE_XHDPI$timeStamp"
        }

        /**
         * Returns url_lead followed by url, or an empty string when context is null.
         */
        fun testUrl(context: Context?, url: String?, imageTimeStamp: String?): String {

            if (context == null) {
                return ""
            }

            //URL
            val lead = context.getString(R.string.url_lead)

            //densityがminSupportより低ければmdpi
            val density = context.resources.displayMetrics.density

            return if (DISPLAY_METRICS_DENSITY >= density) {
                //mdpi

                lead + url

            } else {
                //xhdpi

                lead + url
            }
        }

        //baseUrlを判別する
        fun discriminationUrl(context: Context?, url: String?, imageTimeStamp: String?): String {

            if (context == null) {
                return ""
            }

            val lead = context.getString(R.string.url_lead)
            // This is the same choice as get without the SDK check, so API 24 devices above
            // density 1.75 get xhdpi here.
            return if (DISPLAY_METRICS_DENSITY >= context.resources.displayMetrics.density) {

                pipImage(url, lead, imageTimeStamp)
            } else {

                pipImageXHDPI(url, lead, imageTimeStamp)
            }
        }

        //dp値からピクセル値へ変換するメソッド
        fun dp(density: Float, dp: Int): Int {
            // Same half-up rounding as the Context overload, but it takes the density directly, so
            // it never returns 0 for lack of a context.
            return (dp * density + 0.5).toInt()
        }
    }
}
