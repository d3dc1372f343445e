/*
 * Shows a single coupon from a SwipeModel, with its image, name, outline and period. The close
 * button only dismisses. The OK button dismisses and then runs the callback the caller supplied.
 */
package jp.co.norratro.furari.dialog

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.SwipeModel
import jp.co.norratro.furari.system.ImageManager

class CouponDialog(
    private val onClickOkButton: () -> Unit,
    private val model: SwipeModel,
) : FurariDIalog(R.layout.dialog_coupon, R.style.FadeAnimation, false, false) {

    override fun onSetup() {
        // URL and time fall back to their list versions separately, each only when its main value
        // is empty, and both are passed to ImageManager.discriminationUrl.
        val url =
            if (model.mainImageUrl.isEmpty()) model.listImageUrl else model.mainImageUrl
        val time =
            if (model.mainImageTime.isEmpty()) model.listImageTime else model.mainImageTime

        requireView().findViewById<LinearLayout>(R.id.coupon_layout).clipToOutline = true

        Glide.with(requireView().findViewById<ImageView>(R.id.coupon_image).context)
            .load(ImageManager.discriminationUrl(context, url, time))
            .into(requireView().findViewById<ImageView>(R.id.coupon_image))
        requireView().findViewById<TextView>(R.id.coupon_name).text =
            model.name
        requireView().findViewById<TextView>(R.id.coupon_body).text =
            model.outline
        requireView().findViewById<TextView>(R.id.coupon_date).text =
            getString(R.string.text96, model.period)

        requireView().findViewById<FrameLayout>(R.id.coupon_close_button).setOnClickListener {
            dismiss()
        }

        // The callback runs after dismiss, so it must not rely on this dialog's views.
        requireView().findViewById<FrameLayout>(R.id.coupon_ok_button).setOnClickListener {
            dismiss()
            onClickOkButton()
        }
    }
}
