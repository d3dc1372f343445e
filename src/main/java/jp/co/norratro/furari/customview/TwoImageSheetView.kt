/*
 * Shows one or two remote images in a frame with left, right and centre image views. setup picks
 * the layout from which URLs are non-empty and loads each image through Glide at the address
 * ImageManager builds from the URL and its timestamp. imageView then points at the view that holds
 * the left image, or the only image.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.ImageManager

import kotlinx.android.synthetic.main.custom_image_sheet_view.view.*

class TwoImageSheetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): FrameLayout(context, attrs) {

    init {

        inflate(context, R.layout.custom_image_sheet_view, this)

    }


    // Null until setup loads an image. When both URLs are empty it keeps the view from the
    // previous call.
    var imageView: ImageView? = null
        private set

    fun setup(imageUrlLeft: String, imageUrlLeftTimeStamp: String, imageUrlRight: String, imageUrlRightTimeStamp: String)
    {

        // An empty string means "no image". With both URLs given both sides show; with one URL
        // given it goes to the centre; with none everything is hidden.
        if (imageUrlLeft != "") {

            if (imageUrlRight != "") {

                // The centre view is INVISIBLE rather than GONE, so it still takes its space in
                // the frame while the two sides show.
                image_sheet_center.visibility = View.INVISIBLE
                image_sheet_left.visibility = View.VISIBLE
                image_sheet_right.visibility = View.VISIBLE

                Glide.with(context).load(
                    ImageManager.discriminationUrl(context, imageUrlLeft, imageUrlLeftTimeStamp)
                ).into(image_sheet_left)

                Glide.with(context).load(
                    ImageManager.discriminationUrl(context, imageUrlRight, imageUrlRightTimeStamp)
                ).into(image_sheet_right)
                imageView = image_sheet_left

            } else {

                image_sheet_center.visibility = View.VISIBLE
                image_sheet_left.visibility = View.GONE
                image_sheet_right.visibility = View.GONE

                Glide.with(context).load(
                    ImageManager.discriminationUrl(context, imageUrlLeft, imageUrlLeftTimeStamp)
                ).into(image_sheet_center)
                imageView = image_sheet_center

            }

        } else {

            if (imageUrlRight != "") {

                image_sheet_center.visibility = View.VISIBLE
                image_sheet_left.visibility = View.GONE
                image_sheet_right.visibility = View.GONE

                Glide.with(context).load(
                    ImageManager.discriminationUrl(context, imageUrlRight, imageUrlRightTimeStamp)
                ).into(image_sheet_center)
                // A right-only image goes to the centre, so imageView is the centre view here too.
                imageView = image_sheet_center

            } else {

                // Nothing is loaded, and images loaded by an earlier call stay in the hidden
                // views.
                image_sheet_center.visibility = View.INVISIBLE
                image_sheet_left.visibility = View.GONE
                image_sheet_right.visibility = View.GONE

            }

        }

    }

}
