/*
 * Stand-in for Kotlin Android Extensions' synthetic view accessors (kotlin-android-extensions,
 * which no Kotlin 2 compiler has): `import kotlinx.android.synthetic.main.custom_navigation_item.view.*` gives one property per view of
 * layout/custom_navigation_item.xml on a View that holds that layout, looked up by the same id.
 */
package kotlinx.android.synthetic.main.custom_navigation_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.co.norratro.furari.R

val View.navigation_item_title: TextView
    get() = findViewById(R.id.navigation_item_title)

val View.navigation_item_icon: ImageView
    get() = findViewById(R.id.navigation_item_icon)

val View.navigation_item_badge: TextView
    get() = findViewById(R.id.navigation_item_badge)
