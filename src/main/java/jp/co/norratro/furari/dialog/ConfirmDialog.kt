/*
 * Shows a confirmation popup whose layout is chosen by comparing the constructor strings with
 * fixed texts and string resources. onSetup either takes the app-icon path and returns early, or
 * sets the title and body and then runs editText, image, approvalButton and closseButton in that
 * order. Later steps override earlier ones, so editText can replace the title and the password
 * check can reveal the input field afterwards. The caller gets results only through Listener.
 */
package jp.co.norratro.furari.dialog

import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.Html

/**
 * Compared by exact equality with bodyText; a body identical to this text makes the title use
 * text182 instead of the title argument.
 */
private const val POPUP_TITLE = "furariのQRコードではありません。\nスタンプの獲得に失敗しました。"

/**
 * Every argument has a default; closseButtonText defaults to an empty string, not null, so the
 * refusal button appears with an empty label unless null is passed.
 */
class ConfirmDialog(
    private val locationDifferentImageShowFlag: Boolean = false,
    private val bodyText: String? = "",
    private val okButtonText: String? = "",
    private val closseButtonText: String? = "",
    private val listener: Listener? = null,
    private val title: String = "",
    private val appIcon: Int? = null,
) : FurariDIalog(R.layout.dialog_confirm, R.style.FadeAnimation, false, false) {

    override fun onSetup() {
        setMargin(requireView().findViewById<LinearLayout>(R.id.confirm_view), 32, 0, 32, 0)
        when {
            appIcon != null -> {
                // On the icon path only the title, icon and approval button are prepared, and the
                // body, input field, images, refusal button and font scaling below are skipped.
                onSetupAppIcon()
                // 以下の処理を読まない為にreturn
                return
            }

            else -> {
                // Title priority: a body equal to POPUP_TITLE wins, then a non-empty title
                // argument, then text04; for example, title "" with any other body gives text04.
                requireView().findViewById<TextView>(R.id.confirm_title).text =
                    if (bodyText == POPUP_TITLE) getString(R.string.text182)
                    else if (title.isNotEmpty()) title
                    else getString(R.string.text04)
            }
        }


        val html = getString(R.string.text208)
        // Only a body equal to the text208 resource goes through Html().set; any other body is
        // assigned unchanged.
        requireView().findViewById<TextView>(R.id.confirm_text_body).text =
            if (bodyText == html) Html().set(html) else bodyText
        editText()
        image()
        approvalButton()
        closseButton()

        // 4文字までのパスワード入力欄を表示
        if (title == getString(R.string.text237)) {
            // This runs after editText(), so this title shows the field even when bodyText is not
            // text118; input is capped at 4 characters and masked.
            val editText = requireView().findViewById<EditText>(R.id.confirm_text_edit)
            editText.filters = arrayOf(InputFilter.LengthFilter(4))
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            editText.visibility = View.VISIBLE
            editText.requestFocus()
        }

        // Dividing by fontScale cancels the user's font scale: at fontScale 1.25 the title gets
        // 12.8sp, which the system scales back to 16sp.
        requireView().findViewById<TextView>(R.id.confirm_title)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                (16 / (resources.configuration.fontScale))
            )
        requireView().findViewById<TextView>(R.id.confirm_text_body).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            (12 / (resources.configuration.fontScale))
        )
    }

    private fun onSetupAppIcon() {
        appIcon ?: return
        requireView().findViewById<TextView>(R.id.confirm_title).gravity = Gravity.LEFT
        requireView().findViewById<TextView>(R.id.confirm_text_body).visibility = View.GONE
        requireView().findViewById<View>(R.id.confirm_image_icon).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.confirm_image_icon)
            .setBackgroundResource(appIcon!!)

        requireView().findViewById<TextView>(R.id.confirm_title).text = bodyText
        approvalButton()
    }

    /**
     * This runs after the body was set, so a body equal to text118 is moved into the title and the
     * body view is swapped for the input field.
     */
    private fun editText() {
        if (bodyText == getString(R.string.text118)) {
            requireView().findViewById<TextView>(R.id.confirm_title).text = bodyText
            requireView().findViewById<EditText>(R.id.confirm_text_edit)
                .visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.confirm_text_body).visibility = View.GONE
        }
    }

    /**
     * onApproval receives the input text, or "" when the field is hidden; onCancel has a default
     * that returns null, so implementers may omit it.
     */
    interface Listener {
        fun onApproval(text: String): Unit?
        fun onCancel(): Unit? = null
    }

    /**
     * The warning layout replaces the normal content only when the flag is set and the refusal
     * text equals text60; with the flag alone, only the location image is added.
     */
    private fun image() {
        if (locationDifferentImageShowFlag && closseButtonText == getString(R.string.text60)) {
            requireView().findViewById<LinearLayout>(R.id.confirm_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.confirm_layout_warning).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.confirm_view).clipToOutline = true
            if (bodyText != "") {
                requireView().findViewById<TextView>(R.id.confirm_text_warning).text = bodyText
                requireView().findViewById<TextView>(R.id.confirm_text_warning).visibility =
                    View.VISIBLE
            }
        } else {
            if (locationDifferentImageShowFlag) {
                requireView().findViewById<ImageView>(R.id.confirm_image_location).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Both setup paths use this; the listener gets the input text before dismiss is called.
     */
    private fun approvalButton() {
        requireView().findViewById<TextView>(R.id.confirm_button_approval).text =
            this.okButtonText
        requireView().findViewById<TextView>(R.id.confirm_button_approval).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.confirm_text_edit).visibility == View.VISIBLE) {
                listener?.onApproval(requireView().findViewById<EditText>(R.id.confirm_text_edit).text.toString())
            } else {
                listener?.onApproval("")
            }
            dismiss()
        }
    }

    /**
     * A null text leaves the refusal button and divider hidden; a tap dismisses first and only
     * then calls onCancel, which is the reverse of the approval order.
     */
    private fun closseButton() {
        closseButtonText?.let {
            requireView().findViewById<TextView>(R.id.confirm_button_refusal).text = it
            requireView().findViewById<TextView>(R.id.confirm_button_refusal).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.confirm_line).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.confirm_button_refusal).setOnClickListener {
                dismiss()
                listener?.onCancel()
            }
        }
    }
}
