/*
 * Stand-in for Kotlin Android Extensions' synthetic view accessors (kotlin-android-extensions,
 * which no Kotlin 2 compiler has): `import kotlinx.android.synthetic.main.item_swipe.*` gives one property per view of
 * layout/item_swipe.xml on the Fragment whose view holds that layout, looked up by the same id.
 */
package kotlinx.android.synthetic.main.item_swipe

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.norratro.furari.R

/**
 * Throws with no view; the plugin instead caches lookups and gives null.
 */
val Fragment.swipe_image: ImageView
    get() = requireView().findViewById(R.id.swipe_image)

val Fragment.swipe_name: TextView
    get() = requireView().findViewById(R.id.swipe_name)

val Fragment.swipe_outline: TextView
    get() = requireView().findViewById(R.id.swipe_outline)

val Fragment.swipe_period: TextView
    get() = requireView().findViewById(R.id.swipe_period)

val Fragment.swipe_badge: ImageView
    get() = requireView().findViewById(R.id.swipe_badge)

val Fragment.swipe_use_button: TextView
    get() = requireView().findViewById(R.id.swipe_use_button)
