/*
 * Styles the system bars of a given window as soon as it is constructed. The navigation bar is
 * white with dark icons, and the status bar is left unchanged when qrFlag is true.
 */
package jp.co.norratro.furari.dialog

import android.os.Build
import android.view.Window

import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat

import jp.co.norratro.furari.R

class DeviceBar(
    window: Window,
    qrFlag: Boolean,
) {

    init {
        WindowCompat.getInsetsController(window, window.decorView)
            ?.isAppearanceLightNavigationBars = true

        @Suppress("DEPRECATION")
        window.navigationBarColor =
            ContextCompat.getColor(window.context, android.R.color.white)

        // Below API 23 the white status bar is replaced by color04, because dark status-bar icons
        // are only available from that level.
        if (!qrFlag) {
            window.statusBarColor =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ContextCompat.getColor(
                    window.context,
                    android.R.color.white
                )
                else ContextCompat.getColor(window.context, R.color.color04)
        }
    }
}
