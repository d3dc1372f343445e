/*
 * Stand-in for Kotlin Android Extensions' synthetic view accessors (kotlin-android-extensions,
 * which no Kotlin 2 compiler has): `import kotlinx.android.synthetic.main.dialog_furari_point_enquete.view.*` gives one property per view of
 * layout/dialog_furari_point_enquete.xml on a View that holds that layout, looked up by the same id.
 */
package kotlinx.android.synthetic.main.dialog_furari_point_enquete.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.Review

val View.enquete_star: Review
    get() = findViewById(R.id.enquete_star)

val View.enquete_edit: EditText
    get() = findViewById(R.id.enquete_edit)

val View.enquete_send_button: TextView
    get() = findViewById(R.id.enquete_send_button)

val View.enquete_name: TextView
    get() = findViewById(R.id.enquete_name)

val View.enquete_close_button: ImageView
    get() = findViewById(R.id.enquete_close_button)
