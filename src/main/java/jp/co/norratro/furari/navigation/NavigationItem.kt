/*
 * Draws one tab of the bar by inflating an icon, title and badge layout, reading the active and
 * inactive icon drawables and the title from XML attributes, and starting with the inactive icon.
 * activate swaps the icon background and title colour, and setBadgeCount shows or hides the badge
 * text; NavigationBar drives both by child index.
 */
package jp.co.norratro.furari.navigation

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import jp.co.norratro.furari.R
import kotlinx.android.synthetic.main.custom_navigation_item.view.*

class NavigationItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var activeIcon: Drawable?
    private var inActiveIcon: Drawable?

    init {
        inflate(context, R.layout.custom_navigation_item, this)
        orientation = VERTICAL

        // The TypedArray is recycled at the end of init, after all reads; an absent icon attribute
        // gives null, which clears the background.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationItem)
        activeIcon = ta.getDrawable(R.styleable.NavigationItem_icon_active)
        inActiveIcon = ta.getDrawable(R.styleable.NavigationItem_icon_inactive)
        navigation_item_title.text = ta.getString(R.styleable.NavigationItem_title)
        navigation_item_icon.background = inActiveIcon
        val title = navigation_item_title.text
        if (title == context.getString(R.string.text113)
            || title == context.getString(R.string.text03)
            || title == context.getString(R.string.text04)) {
            // Narrows the icon horizontally to 90% (80% in the branch below) for items whose title
            // equals these string resources; other titles keep full width.
            navigation_item_icon.scaleX = 0.9f
        } else if (title == context.getString(R.string.text461)) {
            navigation_item_icon.scaleX = 0.8f
        }
        ta.recycle()
    }

    fun activate(activateFlag: Boolean) {
        if (activateFlag) {
            navigation_item_icon.background = activeIcon
            navigation_item_title.setTextColor(ContextCompat.getColor(context, R.color.color01_02))
        } else {
            navigation_item_icon.background = inActiveIcon
            navigation_item_title.setTextColor(ContextCompat.getColor(context, R.color.color23))
        }
    }

    fun setBadgeCount(count: String) {
        // Only the exact string "0" hides the badge, using INVISIBLE so its space stays in the
        // layout; any other value, such as "12", is shown as is.
        if (count == "0") {
            navigation_item_badge.visibility = View.INVISIBLE
        } else {
            navigation_item_badge.visibility = View.VISIBLE
            navigation_item_badge.text = count
        }
    }

}
