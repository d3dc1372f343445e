/*
 * Shows a friend invite code with a message and offers three actions on them. Copy and share both
 * use the same text, the code and the message separated by a blank line. Copy puts it on the
 * clipboard with an empty label and shows a toast, while share opens the system share chooser.
 * Cancel dismisses the dialog.
 */
package jp.co.norratro.furari.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import androidx.core.app.ShareCompat

import jp.co.norratro.furari.R

import kotlinx.android.synthetic.main.dialog_furari_point_friend.view.*

class FurariPointFriendDialog(private val code: String,
                              private val message: String):
        FurariDIalog(R.layout.dialog_furari_point_friend, R.style.FadeAnimation, true, true) {
    override fun onSetup() {
        requireView().friend_code.text = code
        requireView().friend_message.text = message

        button()
    }

    private fun buttonCopy() {
        requireView().friend_copy_button.setOnClickListener {
            val clipboard = requireView().friend_copy_button.context
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Assigning primaryClip replaces whatever the clipboard held before.
            clipboard.primaryClip = ClipData.newPlainText("", "$code\n\n$message")
            Toast.makeText(context, "テキストをコピーしました！", Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareChooser() {
        activity?.let {
            ShareCompat.IntentBuilder.from(it).apply {
                setText("$code\n\n$message")
                // The type is plain text to match the attached text, which affects which
                // apps the chooser lists.
                setType("text/plain")
            }.startChooser()
        }
    }

    private fun buttonShare() {
        requireView().friend_share_button.setOnClickListener {
            // Nothing happens if the dialog has no activity; otherwise the chooser is started
            // through runOnUiThread.
            activity?.run { runOnUiThread {shareChooser() } }
        }
    }

    private fun buttonCancel() {
        requireView().friend_cancel_button.setOnClickListener { dismiss() }
    }

    private fun button() {
        buttonCopy()
        buttonShare()
        buttonCancel()
    }
}
