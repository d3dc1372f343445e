/*
 * A loading overlay reached statically. Each constructed view becomes the one that show and hidden
 * act on, and both post the visibility change to the UI thread only when its context is an
 * Activity.
 */
package jp.co.norratro.furari.customview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import jp.co.norratro.furari.R

class ProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.custom_progress_bar, this)
        // Swallows touches so views underneath stay unreachable while loading
        setOnClickListener { }
        progressBar = this
    }

    companion object{

        /**
         * Holds the latest constructed overlay. It is null until one is inflated, and until then
         * show and hidden do nothing.
         */
        private var progressBar: FrameLayout? = null

        fun show() = (progressBar?.context as? Activity)?.runOnUiThread {
            progressBar?.visibility = VISIBLE
        }

        fun hidden() = (progressBar?.context as? Activity)?.runOnUiThread {
            progressBar?.visibility = GONE
        }
    }

}
