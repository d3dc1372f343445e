/*
 * Shows a stamp or point card as a RecyclerView list whose first row is a header with the imprint
 * count and side buttons, followed by one row per card frame. The adapter picks the row layout
 * from lineSize and masterRallyFlag when a holder is created, and the bind methods look up view
 * IDs by the same two values, so the two must agree. Frame rows read their data from list at
 * position minus one: rally rows go through bindRallyCard and other rows through bindStampCard.
 * Every user tap is forwarded to the Listener, and views are reset on each bind because
 * RecyclerView reuses holders.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.recyclerview.model.PointCardModel
import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.user.Device

/**
 * maxFrameCount is parsed as the number of frames, inprintCount and countType only fill the header
 * text, and lp is only checked for being empty.
 */
class PointCardRecyclerViewAdapter(
    private val masterRallyFlag: Boolean,
    private val lp: String,
    private val maxFrameCount: String,
    private val inprintCount: String,
    private val countType: String,
    private val list: List<PointCardModel>,
    var lineSize: Int,
    private val listener: Listener
) :
    RecyclerView.Adapter<ViewHolder>() {

    /**
     * Adds one row for the header. maxFrameCount must parse as an integer, otherwise toInt throws
     * NumberFormatException. For example, "10" gives 11 rows: the header plus frames 1 to 10.
     */
    override fun getItemCount(): Int {
        return maxFrameCount.toInt() + 1
    }

    /**
     * Only position 0 is the header, and every later position is a card frame.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            LAYOUT_POINT_COUNT
        } else {
            LAYOUT_POINT_CARD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == LAYOUT_POINT_COUNT) {
            val layout = R.layout.item_stamp_card_count
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            ViewHolder(view)
        } else {
            // A lineSize of 2 selects the base layouts and any other value selects the variants
            // suffixed 2. bindStampCard and bindRallyCard branch on the same test, so the IDs they
            // look up exist in the inflated view.
            val layout = when (lineSize) {
                2 -> {
                    if (masterRallyFlag) {
                        R.layout.item_stamp_card
                    } else {
                        R.layout.item_point_card
                    }
                }
                else -> {
                    if (masterRallyFlag) {
                        R.layout.item_stamp_card2
                    } else {
                        R.layout.item_point_card2
                    }
                }
            }
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val view = viewHolder.itemView

        // Compares the position with LAYOUT_POINT_COUNT. This acts as the header test because that
        // constant is 0 and getItemViewType puts the header at position 0.
        if (position == LAYOUT_POINT_COUNT) {
            view.findViewById<TextView>(R.id.stamp_card_count).text = Html().set(view.context.getString(R.string.text175, inprintCount, countType))
            // The get-stamp button is hidden in master rally mode, but its click listener is
            // attached in both modes.
            view.findViewById<TextView>(R.id.stamp_card_get_button).visibility = if (masterRallyFlag) {
                View.GONE
            } else {
                View.VISIBLE
            }
            view.findViewById<TextView>(R.id.stamp_card_get_button).setOnClickListener {
                listener.onClickGetStampButton()
            }
            // The left button shows a coupon icon in master rally mode and a map-screen icon
            // otherwise. It uses the Japanese image when Device.language is "ja" and the English
            // one for any other value. Its tap always reports onClickMapButton, whatever the icon.
            view.findViewById<ImageView>(R.id.stamp_card_side_button_left).setImageResource(
                if (masterRallyFlag) {
                    if (Device.language == "ja") {
                        R.drawable.ic_side_coupon_button
                    } else {
                        R.drawable.ic_side_coupon_button_en
                    }
                } else {
                    if (Device.language == "ja") {
                        R.drawable.ic_change_map_screen_ja
                    } else {
                        R.drawable.ic_change_map_screen_en
                    }
                }
            )
            view.findViewById<ImageView>(R.id.stamp_card_side_button_left).setOnClickListener {
                listener.onClickMapButton()
            }
            view.findViewById<ImageView>(R.id.stamp_card_side_button_right).setImageResource(
                if (Device.language == "ja") {
                    R.drawable.ic_side_button
                } else {
                    R.drawable.ic_side_button_en
                }
            )
            view.findViewById<ImageView>(R.id.stamp_card_side_button_right).setOnClickListener {
                listener.onClickLpButton()
            }
            // The right button shows only when lp is non-empty, though its listener is set either
            // way.
            view.findViewById<ImageView>(R.id.stamp_card_side_button_right).visibility = if (lp.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

        } else {
            // Frame rows are offset by the header, so position 1 reads list[0]. The list must hold
            // at least maxFrameCount entries, or indexing throws.
            val nowCount = position - 1
            if (masterRallyFlag) {
                bindRallyCard(view, nowCount)
            } else {
                bindStampCard(view, position, nowCount)
            }
        }
    }

    /**
     * Fills a point-card frame. The number shown is the 1-based position, the stamp slot comes
     * from checkInprintStamp, and the frame style and benefits button come from checkBenefit.
     */
    private fun bindStampCard(view: View, position: Int, nowCount: Int) {
        when (lineSize) {
            2 -> {
                view.findViewById<TextView>(R.id.point_card_count).text = position.toString()
                checkInprintStamp(
                    view.findViewById(R.id.point_card_name),
                    view.findViewById(R.id.point_card_inprint_stamp),
                    nowCount
                )
                checkBenefit(
                    view.findViewById(R.id.point_card_count),
                    view.findViewById(R.id.point_card_frame),
                    view.findViewById(R.id.point_card_button_benefits),
                    nowCount
                )
            }
            else -> {
                view.findViewById<TextView>(R.id.point_card_count2).text = position.toString()
                checkInprintStamp(
                    view.findViewById(R.id.point_card_name2),
                    view.findViewById(R.id.point_card_inprint_stamp2),
                    nowCount
                )
                checkBenefit(
                    view.findViewById(R.id.point_card_count2),
                    view.findViewById(R.id.point_card_frame2),
                    view.findViewById(R.id.point_card_button_benefits2),
                    nowCount
                )
            }
        }
    }

    /**
     * Fills a rally frame with the check point name, its image and its stamp state. The required
     * and coupon views are always made invisible.
     */
    private fun bindRallyCard(view: View, nowCount: Int) {
        when (lineSize) {
            2 -> {
                view.findViewById<TextView>(R.id.stamp_card_name).text = list[nowCount].checkPointName

                val layout = view.findViewById<FrameLayout>(R.id.stamp_card_image_layout)
                val imageView = view.findViewById<RatioImageView>(R.id.stamp_card_image)
                bindRallyImage(nowCount, layout, imageView)

                val inprintStamp = view.findViewById<RatioImageView>(R.id.stamp_card_inprint_stamp)
                val stampOutOfService = view.findViewById<View>(R.id.stamp_card_out_service)
                bindRallyStamp(nowCount, inprintStamp, stampOutOfService)

                view.findViewById<View>(R.id.stamp_card_required).visibility = View.INVISIBLE
                view.findViewById<View>(R.id.stamp_card_coupon).visibility = View.INVISIBLE
            }
            else -> {
                view.findViewById<TextView>(R.id.stamp_card_name2).text = list[nowCount].checkPointName

                val layout = view.findViewById<FrameLayout>(R.id.stamp_card_image_layout2)
                val imageView = view.findViewById<RatioImageView>(R.id.stamp_card_image2)
                bindRallyImage(nowCount, layout, imageView)

                val inprintStamp = view.findViewById<RatioImageView>(R.id.stamp_card_inprint_stamp2)
                val stampOutOfService = view.findViewById<View>(R.id.stamp_card_out_service2)
                bindRallyStamp(nowCount, inprintStamp, stampOutOfService)

                view.findViewById<View>(R.id.stamp_card_required2).visibility = View.INVISIBLE
                view.findViewById<View>(R.id.stamp_card_coupon2).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Clips the image to the container outline and loads it through Glide from the URL that
     * ImageManager.discriminationUrl builds from the second and third parts of rallyData. When
     * rallyData is null, empty strings are passed instead.
     */
    private fun bindRallyImage(nowCount: Int, layout: FrameLayout, imageView: RatioImageView) {
        layout.clipToOutline = true
        Glide.with(imageView.context)
            .load(
                ImageManager.discriminationUrl(
                    imageView.context,
                    list[nowCount].rallyData?.second ?: "",
                    list[nowCount].rallyData?.third ?: ""
                )
            )
            .into(imageView)
    }

    /**
     * Chooses between the unstamped and stamped states by whether inprintDay is empty. A grayFlag
     * of "1" shows the out-of-service overlay when unstamped and grays the stamp when stamped; any
     * other value does neither.
     */
    private fun bindRallyStamp(
        nowCount: Int,
        inprintStamp: RatioImageView,
        out_service: View
    ) {
        if (list[nowCount].inprintDay.isEmpty()) {
            // まだ捺印がない場合
            inprintStamp.visibility = View.INVISIBLE
            out_service.visibility = when(list[nowCount].grayFlag) {
                "1" -> View.VISIBLE
                else -> View.INVISIBLE
            }
        } else {
            // すでに捺印がある場合
            inprintStamp.visibility = View.VISIBLE
            out_service.visibility = View.INVISIBLE
            // With a stamp URL present, the image loads from stampImageUrl and stampImageTime.
            if (list[nowCount].stampImageUrl.isEmpty()) {
                // With no stamp URL, the bundled default stamp drawable is used instead.
                inprintStamp.setImageDrawable(
                    ContextCompat.getDrawable(
                        inprintStamp.context,
                        R.drawable.ic_inprint_stamp
                    )
                )
            } else {
                Glide.with(inprintStamp.context)
                    .load(
                        ImageManager.discriminationUrl(
                            inprintStamp.context,
                            list[nowCount].stampImageUrl,
                            list[nowCount].stampImageTime
                        )
                    )
                    .into(inprintStamp)
            }
            // Runs on every stamped bind, so a recycled view that was grayed for another row gets
            // its filter cleared.
            isGrayImage(inprintStamp, when(list[nowCount].grayFlag) {
                "1" -> true
                else -> false
            })
        }
    }

    /**
     * An empty checkPointName marks an unstamped frame. Otherwise the name, stamp image and gray
     * state are set, and a tap forwards the stamp URL, its time and the music URL to the listener.
     */
    private fun checkInprintStamp(textView: TextView, stampImage: RatioImageView, nowCount: Int) {
        if (list[nowCount].checkPointName != "") {
            textView.text = list[nowCount].checkPointName
            if (list[nowCount].stampImageUrl == "") {
                stampImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        stampImage.context,
                        R.drawable.ic_inprint_stamp
                    )
                )
            } else {
                Glide.with(stampImage.context)
                    .load(
                        ImageManager.discriminationUrl(
                            stampImage.context,
                            list[nowCount].stampImageUrl,
                            list[nowCount].stampImageTime
                        )
                    )
                    .into(stampImage)
            }
            isGrayImage(stampImage, when(list[nowCount].grayFlag) {
                "1" -> true
                else -> false
            })
            stampImage.visibility = View.VISIBLE
            stampImage.setOnClickListener {
                listener.onClickStampImage(
                    list[nowCount].stampImageUrl,
                    list[nowCount].stampImageTime,
                    list[nowCount].musicUrl
                )
            }
        } else {
            // Clears the text and click handler left by a previous row, since the holder may be
            // reused.
            textView.text = ""
            stampImage.setOnClickListener {}
            stampImage.visibility = View.INVISIBLE
        }
    }

    /**
     * Frames with a rallyBenefitsModel get the furari_border19 background and a visible benefits
     * button that passes that model to onClickBenefitsButton. Frames without one get
     * furari_border18, a hidden button and an empty click handler, which replaces any handler from
     * an earlier row.
     */
    private fun checkBenefit(
        countText: TextView,
        countFrame: FrameLayout,
        button: ImageView,
        nowCount: Int
    ) {
        list[nowCount].rallyBenefitsModel?.let { benefitsModel ->
            countText.setTextColor(ContextCompat.getColor(countText.context, R.color.color04))
            countFrame.background = ContextCompat.getDrawable(countFrame.context, R.drawable.furari_border19)
            button.visibility = View.VISIBLE
            button.setOnClickListener {
                listener.onClickBenefitsButton(benefitsModel)
            }
        } ?: run {
            countText.setTextColor(ContextCompat.getColor(countText.context, R.color.color04))
            countFrame.background = ContextCompat.getDrawable(countFrame.context, R.drawable.furari_border18)
            button.visibility = View.INVISIBLE
            button.setOnClickListener {}
        }
    }

    /**
     * The matrix sets each of red, green and blue to 0.6 times the sum of the source channels and
     * leaves alpha unchanged, so colors turn gray. For a pixel (100, 50, 0), each channel becomes
     * 0.6 × 150 = 90. Results above 255 are clamped, so bright pixels turn white.
     */
    private fun isGrayImage(imageView: RatioImageView, isGray: Boolean) {
        if (isGray) {
            val saturationMatrix = ColorMatrix()
            saturationMatrix.set(
                floatArrayOf(
                    0.6f, 0.6f, 0.6f, 0f, 0f,
                    0.6f, 0.6f, 0.6f, 0f, 0f,
                    0.6f, 0.6f, 0.6f, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f
                )
            )
            imageView.colorFilter = ColorMatrixColorFilter(saturationMatrix)
        } else {
            imageView.clearColorFilter()
        }
    }

    /**
     * These are the view type values returned by getItemViewType. LAYOUT_POINT_COUNT also serves
     * as the header position in onBindViewHolder.
     */
    companion object {
        const val LAYOUT_POINT_COUNT = 0
        const val LAYOUT_POINT_CARD = 1
    }

    /**
     * Receives the taps the adapter forwards. onClickLpButton and onClickMapButton have empty
     * defaults, so implementers may leave them out.
     */
    interface Listener {
        fun onClickStampImage(stampimageUrl: String, stampImageTime: String, musicUrl: String)
        fun onClickBenefitsButton(rallyBenefitsModel: RallyDetailBenefitsModel)
        fun onClickGetStampButton()
        fun onClickLpButton() {}
        fun onClickMapButton() {}
    }
}
