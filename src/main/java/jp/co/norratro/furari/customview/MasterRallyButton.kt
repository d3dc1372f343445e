/*
 * The latest constructed view is stored in the companion, and show and hidden change it on the UI
 * thread when its context is an Activity. show picks the image from Device.language each time
 * before making the view visible, so a language change takes effect on the next show.
 */
package jp.co.norratro.furari.customview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.user.Device

class MasterRallyButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): AppCompatImageView(context, attrs) {

    init {
        instance = this
    }

    companion object{
        private var instance: MasterRallyButton? = null
        private fun isIcon(masterRallyButton: MasterRallyButton){
            // ic_child_rally_button is used only when the language is exactly "ja"; any other
            // value gets ic_button_master_rally.
            masterRallyButton.setImageResource(
                if(Device.language == "ja"){
                    R.drawable.ic_child_rally_button
                } else {
                    R.drawable.ic_button_master_rally
                }
            )
        }

        /**
         * Returns the stored instance, or null if none exists; the changes themselves happen later
         * on the UI thread.
         */
        fun show(onClick: () -> Unit) = instance?.apply {
            (context as? Activity)?.runOnUiThread {
                isIcon(this)
                visibility = VISIBLE
                setOnClickListener { onClick.invoke() }
            }
        }

        fun hidden() = instance?.apply {
            (context as? Activity)?.runOnUiThread {
                visibility = GONE
                // An empty listener is set rather than null, so the view still takes clicks but
                // does nothing with them.
                setOnClickListener {}
            }
        }
    }
}
