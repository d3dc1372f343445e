/*
 * Shows a screen offering LINE login or skipping it. A caller must invoke transaction first, which
 * stores the callback and key and puts this fragment on screen, and onViewCreated then wires both
 * buttons. Both choices end in onSuccess, and flagNotLogin tells them apart.
 */
package jp.co.norratro.furari.fragment.first

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.KeyGenerator

class LineFragment: Fragment(R.layout.fragment_line) {

    var onSuccess: (() -> Unit)? = null
    private var key: KeyGenerator? = null
    /**
     * Saved to the bundle in onSaveInstanceState; stays true until LINE certification succeeds.
     */
    var flagNotLogin = true

    fun transaction(
        onSuccess: () -> Unit,
        key: KeyGenerator,
        context: Context?
    ): AppCompatActivity? = (context as? AppCompatActivity)?.let {
        this.key = key
        this.onSuccess = onSuccess
        Transaction.replaceLoginFirst(it.supportFragmentManager, this)
        it
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        BundleManager(savedInstanceState).saveNotLoginLineFragment(flagNotLogin)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            BundleManager(it)
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // The callback and key live only in fields and are not saved, so a restored fragment could
        // not finish the flow and the app is restarted.
        if (savedInstanceState == null)
            setup()
        else
            Transaction.restartApp(activity)
    }

    private fun setup() = activity?.runOnUiThread {
        button()
    }

    private fun buttonLine() {
        view!!.findViewById<FrameLayout>(R.id.line_button).setOnClickListener {
            // With no key stored, the tap is ignored.
            key?.let { keyGenerator ->
                CertificationFragment().transaction(
                    {
                        flagNotLogin = false
                        onSuccess?.invoke()
                    }, CertificationFragment.LAYOUT_LINE_LOGIN_FIRST, key = keyGenerator, context = context
                )
            }
        }
    }

    private fun buttonNot() {
        view!!.findViewById<TextView>(R.id.line_button_not).setOnClickListener {
            // Skipping leaves flagNotLogin true.
            onSuccess?.invoke()
        }
    }

    private fun button() {
        buttonLine()
        buttonNot()
    }
}
