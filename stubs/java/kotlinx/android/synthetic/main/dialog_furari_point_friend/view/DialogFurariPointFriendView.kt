/*
 * Stand-in for Kotlin Android Extensions' synthetic view accessors (kotlin-android-extensions,
 * which no Kotlin 2 compiler has): `import kotlinx.android.synthetic.main.dialog_furari_point_friend.view.*` gives one property per view of
 * layout/dialog_furari_point_friend.xml on a View that holds that layout, looked up by the same id.
 */
package kotlinx.android.synthetic.main.dialog_furari_point_friend.view

import android.view.View
import android.widget.TextView
import jp.co.norratro.furari.R

val View.friend_code: TextView
    get() = findViewById(R.id.friend_code)

val View.friend_message: TextView
    get() = findViewById(R.id.friend_message)

val View.friend_copy_button: TextView
    get() = findViewById(R.id.friend_copy_button)

val View.friend_share_button: TextView
    get() = findViewById(R.id.friend_share_button)

val View.friend_cancel_button: TextView
    get() = findViewById(R.id.friend_cancel_button)
