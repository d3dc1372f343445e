/*
 * Shows a survey dialog with the model's body as its question, a star rating and a free-text
 * answer. A text watcher gates sending on answer length. A send passes the rating and the answer
 * to onClickSend as strings and then dismisses the dialog.
 */
package jp.co.norratro.furari.dialog

import android.text.TextWatcher

import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel

import kotlinx.android.synthetic.main.dialog_furari_point_enquete.view.*

class FurariPointEnqueteDialog(val onClickSend: (String, String)->Unit ,
                               private val m: FurariPointListModel):
        FurariDIalog(R.layout.dialog_furari_point_enquete, R.style.FadeAnimation, true, true) {

    // This rating is sent with the answer; it stays 1 unless the star widget reports another
    // value.
    private var star = 1

    private fun onSetupStar() {
        requireView().enquete_star.setup { star = it }
    }

    // Sending is only possible once the answer has at least 20 characters
    private fun onSetupCount(): TextWatcher {
        // The send listener is set inside the watcher, so it is replaced on each edit. For
        // example, 19 characters give furari_border53 and a tap does nothing, while 20 give
        // furari_border04 and a tap sends.
        return requireView().enquete_edit.doAfterTextChanged { text ->
            requireView().enquete_send_button.background =
                    ContextCompat.getDrawable(requireView().enquete_edit.context, if ((text?.length ?: 0) >= 20) R.drawable.furari_border04 else R.drawable.furari_border53)
            requireView().enquete_send_button.setOnClickListener {
                if ((text?.length ?: 0 ) < 20) return@setOnClickListener
                onClickSend(star.toString(), requireView().enquete_edit.text.toString())
                dismiss()
            }
        }
    }

    override fun onSetup() {
        requireView().enquete_name.text = m.body

        onSetupStar()
        onSetupCount()

        button()
    }

    private fun buttonCloseButton() {
        requireView().enquete_close_button.setOnClickListener { dismiss() }
    }

    private fun button() {
        buttonCloseButton()
    }
}
