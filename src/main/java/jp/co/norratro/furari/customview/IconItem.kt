/*
 * A tile that shows an icon image and a name. It can be dimmed and made unclickable, and active or
 * inactive toggles a highlight background.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import jp.co.norratro.furari.R

class IconItem : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.custom_icon_item, this)
    }

    /**
     * When enabled, the tile is fully opaque and a click anywhere on it calls onClick. When
     * disabled, it drops to 0.15 alpha.
     */
    fun setup(onClick: () -> Unit, image: Int, name: String, flagEnable: Boolean) {

        findViewById<View>(R.id.icon_image).setBackgroundResource(image)
        findViewById<TextView>(R.id.icon_name).text = name
        if (flagEnable) {
            alpha = 1.0f
            this.setOnClickListener {
                onClick()
            }
        } else {
            alpha = 0.15f
            // An empty listener makes the image clickable, so taps on it are consumed and do
            // nothing.
            findViewById<View>(R.id.icon_image).setOnClickListener {}
        }
    }
    /**
     * Reads the name currently shown, not a stored copy.
     */
    val title: CharSequence get() {
        return findViewById<TextView>(R.id.icon_name).text
    }

    fun active() {
        // Uses a color resource as the background drawable; inactive removes the background
        // entirely.
        background = ContextCompat.getDrawable(context,R.color.color04)
    }

    fun inactive() {
        background  = null
    }
}
