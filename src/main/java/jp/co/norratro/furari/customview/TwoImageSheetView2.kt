/*
 * Lays out one or two remote images in a frame from the custom_image_sheet_view2 layout, using its
 * own left, right and centre views. The choice of layout and the Glide loading match
 * TwoImageSheetView. No view reference is kept, so callers cannot reach the shown image
 * afterwards.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.ImageManager

import kotlinx.android.synthetic.main.custom_image_sheet_view2.view.*

class TwoImageSheetView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): FrameLayout(context, attrs) {

    init {

        inflate(context, R.layout.custom_image_sheet_view2, this)

    }


    // Non-empty left and right fill both sides; a single non-empty URL, left or right, goes to the
    // centre view; two empty strings hide all three. For example, ("a", t1, "", t2) shows only the
    // centre with "a".
    fun setup(imageUrlLeft: String, imageUrlLeftTimeStamp: String, imageUrlRight: String, imageUrlRightTimeStamp: String)
    {

        if (imageUrlLeft != "") {

            if (imageUrlRight != "") {

                // The centre view turns INVISIBLE, not GONE, so its space in the frame stays
                // reserved while both sides are visible.
                image_sheet_center2.visibility = View.INVISIBLE
                image_sheet_left2.visibility = View.VISIBLE
                image_sheet_right2.visibility = View.VISIBLE

                Glide.with(context).load(
                    ImageManager.discriminationUrl(context, imageUrlLeft, imageUrlLeftTimeStamp)
                ).into(image_sheet_left2)

                Glide.with(context).load(
                    ImageManager.discriminationUrl(context, imageUrlRight, imageUrlRightTimeStamp)
                ).into(image_sheet_right2)

            } else {

                // The sides are GONE so they take no space, and only the centre is drawn.
                image_sheet_center2.visibility = View.VISIBLE
                image_sheet_left2.visibility = View.GONE
                image_sheet_right2.visibility = View.GONE

                Glide.with(context).load(
                    ImageManager.discriminationUrl(context, imageUrlLeft, imageUrlLeftTimeStamp)
                ).into(image_sheet_center2)

            }

        } else {

            if (imageUrlRight != "") {

                image_sheet_center2.visibility = View.VISIBLE
                image_sheet_left2.visibility = View.GONE
                image_sheet_right2.visibility = View.GONE

                Glide.with(context).load(
                    ImageManager.discriminationUrl(context, imageUrlRight, imageUrlRightTimeStamp)
                ).into(image_sheet_center2)

            } else {

                // Nothing is loaded; the centre keeps its space and any image from an earlier call
                // stays in the hidden views.
                image_sheet_center2.visibility = View.INVISIBLE
                image_sheet_left2.visibility = View.GONE
                image_sheet_right2.visibility = View.GONE

            }

        }

    }

}
