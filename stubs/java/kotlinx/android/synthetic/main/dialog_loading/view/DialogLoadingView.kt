/*
 * Stand-in for Kotlin Android Extensions' synthetic view accessors (kotlin-android-extensions,
 * which no Kotlin 2 compiler has): `import kotlinx.android.synthetic.main.dialog_loading.view.*` gives one property per view of
 * layout/dialog_loading.xml on a View that holds that layout, looked up by the same id.
 */
package kotlinx.android.synthetic.main.dialog_loading.view

import android.view.View
import android.widget.ImageView
import jp.co.norratro.furari.R

val View.loading_view: ImageView
    get() = findViewById(R.id.loading_view)
