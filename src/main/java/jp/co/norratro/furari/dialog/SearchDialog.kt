/*
 * Reuses the confirm layout as a text search prompt: onSetup adds side margins, fills in the title
 * and body, shows a single-line text field, labels the approval button for searching and shows a
 * refusal button. Approving passes the field's current text, which may be empty, to onSearch and
 * then dismisses. Refusing only dismisses.
 */
package jp.co.norratro.furari.dialog

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.norratro.furari.R

/** 検索用ダイアログ */
class SearchDialog(
    private val onSearch: (String) -> Unit,
    private val title: String,
    private val body: String
) : FurariDIalog(R.layout.dialog_confirm, R.style.FadeAnimation, false, false) {

    override fun onSetup() {

        // Applied to the left and right only, with top and bottom set to 0; setMargin decides the
        // unit.
        val padding = 32

        setMargin(requireView().findViewById<LinearLayout>(R.id.confirm_view), padding, 0, padding, 0)

        text()
        approvalButton()
        cancelButton()
    }

    /** テキストの設定を行う */
    private fun text() {
        requireView().findViewById<TextView>(R.id.confirm_title).text = title
        requireView().findViewById<TextView>(R.id.confirm_text_body).text = body
        // テキスト入力可能にする
        requireView().findViewById<EditText>(R.id.confirm_text_edit).inputType = InputType.TYPE_CLASS_TEXT
        requireView().findViewById<EditText>(R.id.confirm_text_edit).visibility = View.VISIBLE
    }

    /** 承認のボタンを設定する */
    private fun approvalButton() = requireView().findViewById<TextView>(R.id.confirm_button_approval).apply {
        text = "検索"
        setOnClickListener {
            // The text is read at tap time, and onSearch runs before the dialog is dismissed.
            onSearch(requireView().findViewById<EditText>(R.id.confirm_text_edit).text.toString())
            dismiss()
        }
    }

    /** 拒否ボタンを設定する */
    private fun cancelButton() = requireView().findViewById<TextView>(R.id.confirm_button_refusal).apply {
        text = getString(R.string.text410)
        visibility = View.VISIBLE
        // confirm_line is made visible together with the refusal button.
        requireView().findViewById<View>(R.id.confirm_line).visibility = View.VISIBLE
        setOnClickListener {
            dismiss()
        }
    }
}
