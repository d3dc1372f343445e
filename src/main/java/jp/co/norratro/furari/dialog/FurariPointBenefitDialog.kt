/*
 * Shows one point benefit from a FurariPointListModel in a dialog: onSetup fills the image, name,
 * needed and current points, outline and button label from the model, and then wires the buttons.
 * The model's buttonType sets both the look and the behavior of the use button. "1" gets the
 * furari_border53 background, and only "0" gets a click handler that passes idBenefit to
 * onClickUse. The close button dismisses the dialog whatever the type.
 */
package jp.co.norratro.furari.dialog

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.ImageManager

import kotlinx.android.synthetic.main.dialog_furari_point_benefit.view.*

class FurariPointBenefitDialog(private val onClickUse: (String) -> Unit,
                               private val m: FurariPointListModel):
        FurariDIalog(R.layout.dialog_furari_point_benefit, R.style.FadeAnimation, false, false) {
    override fun onSetup() {
        val m = this.m
        setPadding(view, 0, 32, 0, 32)

        setupImage(m)
        setupItem(m)

        button()
    }

    private fun setupImage(m: FurariPointListModel) {
        Glide.with(requireView().furari_point_benefit_image.context)
                .load(ImageManager.testUrl(context, m.image, null))
                .into(requireView().furari_point_benefit_image)
    }

    private fun setupItem(m: FurariPointListModel) {
        requireView().furari_point_benefit_name.text = m.name
        // Needed and current points share the text273 format; each number is inserted into that
        // string, and the result goes through Html().set before display.
        requireView().furari_point_benefit_need.text = Html().set(getString(R.string.text273, m.pointNeed))
        requireView().furari_point_benefit_now.text = Html().set(getString(R.string.text273, m.pointNow))
        requireView().furari_point_benefit_outline.text = m.body
        requireView().furari_point_benefit_use.text = m.buttonText

        // Any buttonType other than "1" keeps the layout's own background.
        if (m.buttonType == "1") {
            requireView().furari_point_benefit_use_layout.background = ContextCompat.getDrawable(
                    requireView().furari_point_benefit_use_layout.context, R.drawable.furari_border53)
        }
    }

    // The use button only reacts when the button type is "0"
    private fun buttonUse() {
        if (m.buttonType != "0") return
        requireView().furari_point_benefit_use.setOnClickListener { onClickUse(m.idBenefit) }
    }

    private fun buttonClose() {
        requireView().furari_point_benefit_close.setOnClickListener { dismiss() }
    }

    private fun button() {
        buttonUse()
        buttonClose()
    }
}
