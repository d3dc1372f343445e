/*
 * Shows one rally benefit in a dialog built on the dialog_benefit layout. onSetup fills the image,
 * name and description from the model and makes the close button dismiss the dialog. The image URL
 * comes from isImage, which picks an ImageManager URL builder according to raffleFlag.
 */
package jp.co.norratro.furari.dialog

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel
import jp.co.norratro.furari.system.ImageManager

class BenefitDialog(model: RallyDetailBenefitsModel, raffleFlag: Boolean) : FurariDIalog(R.layout.dialog_benefit, R.style.FadeAnimation, false, false) {

    private val model = model
    private val raffleFlag = raffleFlag

    override fun onSetup() {
        // ベースビューの余白設定
        setMargin(requireView().findViewById(R.id.benefit_dialog_view), 0, 48, 0, 0)

        // 画像
        requireView().findViewById<RatioImageView>(R.id.benefit_dialog_image).clipToOutline = true
        Glide.with(requireView().findViewById<RatioImageView>(R.id.benefit_dialog_image).context)
            .load(isImage())
            .into(requireView().findViewById<RatioImageView>(R.id.benefit_dialog_image))

        // 特典名
        requireView().findViewById<TextView>(R.id.benefit_dialog_name).text = model.benefitsName

        // アウトライン
        requireView().findViewById<TextView>(R.id.benefit_dialog_outline).text = model.benefitsDescription

        // 閉じるボタン設定(余白設置、タップ時の挙動)
        setMargin(requireView().findViewById(R.id.benefit_dialog_close_button), 0, 24, 0, 32)
        requireView().findViewById<ImageView>(R.id.benefit_dialog_close_button).setOnClickListener { dismiss() }

    }

    private fun isImage():String {
        // When raffleFlag is true the URL comes from ImageManager.testUrl, otherwise from
        // discriminationUrl. Both get the model's image name and timestamp.
        return if(raffleFlag) {
            ImageManager.testUrl(context, model.benefitsImage, model.benefitsImageTimeStamp)
        } else {
            ImageManager.discriminationUrl(context, model.benefitsImage, model.benefitsImageTimeStamp)
        }
    }

}
