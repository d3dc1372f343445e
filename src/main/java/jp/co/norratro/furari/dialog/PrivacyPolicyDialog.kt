/*
 * Shows privacy policy text that the user can accept only after ticking a checkbox. The OK button
 * calls onConsent, and the close button just dismisses.
 */
package jp.co.norratro.furari.dialog

import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.norratro.furari.R

class PrivacyPolicyDialog(
    private val text: String,
    private val listener: Listener
) : FurariDIalog(R.layout.dialog_privacy_policy, R.style.FadeAnimation, false, false) {

    interface Listener {
        fun onConsent()
    }

    override fun onSetup() {
        setMargin(requireView().findViewById<LinearLayout>(R.id.privacy_policy_view), 32, 32, 32, 32)
        requireView().findViewById<TextView>(R.id.privacy_policy_text).text = text
        // Checking arms the OK button at full opacity to dismiss and then call onConsent.
        // Unchecking dims it to 0.25 and swaps in an empty listener, so taps do nothing. Before
        // the first change, no listener is set here.
        requireView().findViewById<CheckBox>(R.id.privacy_policy_check_box).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                requireView().findViewById<TextView>(R.id.privacy_policy_ok_button).alpha = 1.0f
                requireView().findViewById<TextView>(R.id.privacy_policy_ok_button).setOnClickListener {
                    dismiss()
                    listener.onConsent()
                }
            } else {
                requireView().findViewById<TextView>(R.id.privacy_policy_ok_button).alpha = 0.25f
                requireView().findViewById<TextView>(R.id.privacy_policy_ok_button).setOnClickListener { }
            }
        }
        requireView().findViewById<TextView>(R.id.privacy_policy_closse_button).setOnClickListener {
            dismiss()
        }
    }
}
