/*
 * Reaches one button through static calls. Each constructed view stores itself in the companion,
 * replacing any earlier one, and every call acts on the latest view. show and hidden post their
 * changes to the UI thread, and only when the view's context is an Activity.
 */
package jp.co.norratro.furari.customview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

class MapButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): View(context, attrs) {

    init {
        mapButton = this
    }


    interface Listener{
        fun onClick()
    }

    companion object{
        private var mapButton: MapButton? = null

        fun show(listener: Listener) = (mapButton?.context as? Activity)?.runOnUiThread {
            mapButton?.visibility = VISIBLE
            mapButton?.setOnClickListener { listener.onClick() }
        }

        fun hidden() = (mapButton?.context as? Activity)?.runOnUiThread {
            mapButton?.visibility = GONE
            // Because the listener is cleared, a later clickButton performs a click with no
            // handler.
            mapButton?.setOnClickListener(null)
        }

        /**
         * This runs on the calling thread, unlike show and hidden.
         */
        fun setIcon(resource: Int) = mapButton?.apply {
            mapButton?.background = ContextCompat.getDrawable(context, resource)
        }

        fun clickButton() = mapButton?.performClick()
    }
}
