/*
 * Stand-in for Kotlin Android Extensions' synthetic view accessors (kotlin-android-extensions,
 * which no Kotlin 2 compiler has): `import kotlinx.android.synthetic.main.dialog_furari_point_benefit.view.*` gives one property per view of
 * layout/dialog_furari_point_benefit.xml on a View that holds that layout, looked up by the same id.
 */
package kotlinx.android.synthetic.main.dialog_furari_point_benefit.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.norratro.furari.R

val View.furari_point_benefit_image: ImageView
    get() = findViewById(R.id.furari_point_benefit_image)

val View.furari_point_benefit_name: TextView
    get() = findViewById(R.id.furari_point_benefit_name)

val View.furari_point_benefit_need: TextView
    get() = findViewById(R.id.furari_point_benefit_need)

val View.furari_point_benefit_now: TextView
    get() = findViewById(R.id.furari_point_benefit_now)

val View.furari_point_benefit_outline: TextView
    get() = findViewById(R.id.furari_point_benefit_outline)

val View.furari_point_benefit_use: TextView
    get() = findViewById(R.id.furari_point_benefit_use)

val View.furari_point_benefit_use_layout: LinearLayout
    get() = findViewById(R.id.furari_point_benefit_use_layout)

val View.furari_point_benefit_close: ImageView
    get() = findViewById(R.id.furari_point_benefit_close)
