/*
 * Shows the device language setting and a button that opens the system locale settings screen.
 * transaction swaps this fragment in, and setupView fills the label from Device.langType and sets
 * the click listener.
 */
package jp.co.norratro.furari.fragment.mypage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device

class LangFragment : Fragment(R.layout.fragment_lang) {

    fun transaction(
        context: Context?
    ) = (context as? AppCompatActivity)?.let { activity ->
        Transaction.replace(activity.supportFragmentManager,this, null)
            .let {
                activity
            }
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        b?.let { BundleManager(it) }
    }

    override fun onViewCreated(v: View, b: Bundle?) {
        super.onViewCreated(v, b)
        b?.let {}
            ?: setupView()
    }

    override fun onSaveInstanceState(b: Bundle) {
        super.onSaveInstanceState(b)
        BundleManager(b)
    }

    /**
     * Running setupView on every resume refreshes the label after the user comes back from system
     * settings. On a fresh view it also runs from onViewCreated, which just sets the same values
     * again.
     */
    override fun onResume() {
        super.onResume()
        setupView()
    }

    /**
     * Looks up views through the activity rather than this fragment's view, and does nothing when
     * the activity is absent or is not an AppCompatActivity.
     */
    private fun setupView() = (activity as? AppCompatActivity)?.also { activity ->
        activity.findViewById<TextView>(R.id.lang_setting).text = Device.langType
        activity.findViewById<TextView>(R.id.lang_button).setOnClickListener { view ->
            activity.startActivity(Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS))
        }
    }
}
