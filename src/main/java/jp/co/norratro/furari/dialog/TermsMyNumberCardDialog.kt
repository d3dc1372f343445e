/*
 * Shows the given body text with a close button, which only dismisses, and an OK button, which
 * calls OnSuccess and then dismisses.
 */
package jp.co.norratro.furari.dialog

import android.widget.FrameLayout
import android.widget.TextView
import jp.co.norratro.furari.R

class TermsMyNumberCardDialog(private val OnSuccess: () -> Unit, private val body : String) : FurariDIalog(R.layout.dialog_terms_my_number_card, R.style.FadeAnimation, true, false)
{
    override fun onSetup() {

        requireView().findViewById<TextView>(R.id.terms_my_number_card_text).text = body

        // ×ボタン
        requireView().findViewById<FrameLayout>(R.id.terms_my_number_card_close_buton).run {
            setOnClickListener {
                dismiss()
            }
        }

        // OKボタン
        requireView().findViewById<FrameLayout>(R.id.terms_my_number_card_ok_buton).run {
            setOnClickListener {
                // OnSuccess runs before dismiss, so it is called while the dialog is still
                // showing.
                OnSuccess()
                dismiss()
            }
        }
    }
}
