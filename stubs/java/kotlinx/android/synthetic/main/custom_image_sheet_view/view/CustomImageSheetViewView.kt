/*
 * Stand-in for Kotlin Android Extensions' synthetic view accessors (kotlin-android-extensions,
 * which no Kotlin 2 compiler has): `import kotlinx.android.synthetic.main.custom_image_sheet_view.view.*` gives one property per view of
 * layout/custom_image_sheet_view.xml on a View that holds that layout, looked up by the same id.
 */
package kotlinx.android.synthetic.main.custom_image_sheet_view.view

import android.view.View
import android.widget.ImageView
import jp.co.norratro.furari.R

val View.image_sheet_center: ImageView
    get() = findViewById(R.id.image_sheet_center)

val View.image_sheet_left: ImageView
    get() = findViewById(R.id.image_sheet_left)

val View.image_sheet_right: ImageView
    get() = findViewById(R.id.image_sheet_right)
