/*
 * Keeps the most recently constructed ReadButton in a companion field, so the static show and
 * hidden act on that instance. Both calls post their work to the owning Activity's UI thread. They
 * do nothing and return null when no instance exists or its context is not an Activity. show picks
 * the drawable and width by Device.language, places the view at the right edge, and makes it
 * visible.
 */
package jp.co.norratro.furari.customview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.user.Device

/**
 * 既読ボタン
 */
class ReadButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        private var readButton:ReadButton? = null
        /**
         * Returns the Activity from apply, or null when nothing ran.
         */
        fun show(onClick: ()->Unit) = (readButton?.context as? Activity)?.apply {
            runOnUiThread {

                readButton?.apply {
                    background = if (Device.language == "ja") {
                        ContextCompat.getDrawable(context, R.drawable.ic_already_read)
                    }else{
                        ContextCompat.getDrawable(context, R.drawable.ic_already_read_en)
                    }

                    // "ja" gives 44 dp wide and any other language gives 56 dp; both are 36 dp
                    // high, centred vertically with a 16 dp right margin.
                    layoutParams = (if (Device.language == "ja") {
                            FrameLayout.LayoutParams(ImageManager.dp(context,44), ImageManager.dp(context,36))
                      }else{
                            FrameLayout.LayoutParams(ImageManager.dp(context,56), ImageManager.dp(context,36))
                             }).apply {
                        gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                        rightMargin = ImageManager.dp(context,16)
                    }
                    visibility = View.VISIBLE
                    // Each call replaces the previous listener, so only the latest onClick runs.
                    setOnClickListener {
                        onClick()
                    }
                }
            }
        }

        /**
         * Only the visibility changes; the last click listener stays attached.
         */
        fun hidden() = (readButton?.context as? Activity)?.runOnUiThread {
            readButton?.apply {
                visibility = View.GONE
            }
        }
    }

    init {
        // A newly built button replaces any earlier one in the shared field.
        readButton = this
    }
}
