/*
 * View extensions switch visibility, and a constant holds the splash delay.
 */
package jp.co.norratro.furari

import android.view.View

/** スプラッシュ画像を消すまでの時間 */
internal const val DISPLAY_TIME_SPLASH_IMAGE = 750L

/** Viewを表示する */
fun View.show() {
    visibility = View.VISIBLE
}

/** Viewを非表示にする（領域も詰める） */
fun View.hidden() {
    visibility = View.GONE
}
