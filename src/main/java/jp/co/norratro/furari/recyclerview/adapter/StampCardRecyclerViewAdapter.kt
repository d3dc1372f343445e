/*
 * Feeds a RecyclerView that shows a stamp card: an optional header row with the point or stamp
 * count and a map button, followed by one cell per CheckPointModel. The header exists only when
 * both maxPoint and points are non-null, and getItemCount, getItemViewType and onBindViewHolder
 * all use that same test, so the list index is the adapter position minus one whenever the header
 * is present. lineSize picks one of two cell layouts at creation, and the bind code must read the
 * matching view ids. Clicks are passed to the Listener the caller supplies.
 */
package jp.co.norratro.furari.recyclerview.adapter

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
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.user.Device

/**
 * list and lineSize are public vars, but nothing here calls notifyDataSetChanged, so the caller
 * must refresh the adapter after changing them. lineSize also has to match the layout chosen in
 * onCreateViewHolder.
 */
class StampCardRecyclerViewAdapter(private val systemPointFlag: Boolean, private val pointUnit: String,
                                   private val maxPoint: String?, private val points: String?,
                                   var list: List<CheckPointModel>, var lineSize: Int,
                                   private val listener: Listener) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * LIST_SIZE_STAMP_CARD is the one-row offset the header adds before the first checkpoint cell.
     */
    companion object {
        //0: スタンプ数表示、1: スタンプカード
        const val LAYOUT_STAMP_COUNT = 0
        const val LAYOUT_STAMP_CARD = 1
        private const val LIST_SIZE_CHECKPOINT = 0
        private const val LIST_SIZE_STAMP_CARD = LIST_SIZE_CHECKPOINT + 1
    }

    /*=========================================================================*/
    // インターフェース
    /*=========================================================================*/
    interface Listener {
        fun onClickItem(checkPointModel: CheckPointModel)
        /**
         * This has an empty default body, so implementers only need to override it when the
         * header's map button matters.
         */
        fun onClickMapButton() {}
        fun onClickStampImage(stampimageUrl:String,stampImageTimeStamp:String)
    }

    /*=========================================================================*/
    // 抽象関数
    /*=========================================================================*/
    override fun getItemCount(): Int = if(maxPoint != null && points != null) list.size + 1 else list.size

    /**
     * Only position 0 can be the header, and only when both point values are present. Every other
     * position, including 0 when there is no header, gets the stamp cell layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position == 0 && maxPoint != null && points != null) LAYOUT_STAMP_COUNT else LAYOUT_STAMP_CARD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            LAYOUT_STAMP_COUNT -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stamp_card_count,parent,false))
            else -> ViewHolder(LayoutInflater.from(parent.context).inflate(if(lineSize == 2)R.layout.item_stamp_card else R.layout.item_stamp_card2,parent,false))
        }
    }

    /**
     * Each branch sets visibility explicitly for both outcomes, so a recycled holder never keeps
     * state from the item it showed before.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        val isPointFlag = maxPoint != null && points != null
        val mapButtonFlag = position == 0 && isPointFlag
        when(mapButtonFlag) {
            true -> when(isPointFlag) {
                false -> { itemView.findViewById<FrameLayout>(R.id.stamp_card_count_layout).visibility = View.GONE }
                true -> {
                    // A maxPoint of "0" hides both count texts, while the map button below is
                    // still set up.
                    if(maxPoint == "0") {
                        itemView.findViewById<TextView>(R.id.stamp_card_count_top_text).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.stamp_card_count).visibility = View.INVISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.stamp_card_count_top_text).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.stamp_card_count).visibility = View.VISIBLE

                        // systemPointFlag chooses the format. In one case it formats points with
                        // pointUnit, in the other it formats points out of maxPoint. Both results
                        // go through Html().set before display.
                        when(systemPointFlag) {
                            true -> {
                                itemView.findViewById<TextView>(R.id.stamp_card_count_top_text).text = itemView.context.getString(R.string.text269)
                                itemView.findViewById<TextView>(R.id.stamp_card_count).text = Html().set(itemView.context.getString(R.string.text175, points, pointUnit))
                            }
                            false -> {
                                itemView.findViewById<TextView>(R.id.stamp_card_count_top_text).text = itemView.context.getString(R.string.text45)
                                itemView.findViewById<TextView>(R.id.stamp_card_count).text = Html().set(itemView.context.getString(R.string.text73, points, maxPoint))
                            }
                        }
                    }

                    // Only a device language of exactly "ja" gets the Japanese button image. Every
                    // other language gets the English one.
                    val image = when {
                        Device.language == "ja" -> R.drawable.ic_change_map_screen_ja
                        else -> R.drawable.ic_change_map_screen_en
                    }
                    itemView.findViewById<ImageView>(R.id.stamp_card_side_button_left).setImageResource(image)
                    itemView.findViewById<ImageView>(R.id.stamp_card_side_button_left).setOnClickListener(View.OnClickListener { listener.onClickMapButton() })
                }
            }
            false -> {
                // This maps an adapter position to an index in list. With the header, position 3
                // becomes list[2]. Without it, position 3 stays list[3].
                val positionAnother = position - (if(isPointFlag) LIST_SIZE_STAMP_CARD else LIST_SIZE_CHECKPOINT)
                when(lineSize) {
                    // A lineSize of 2 matches item_stamp_card. Any other value matches
                    // item_stamp_card2, whose ids end in 2.
                    2 -> {
                        val image = itemView.findViewById<FrameLayout>(R.id.stamp_card_image_layout)
                        val imageView = itemView.findViewById<RatioImageView>(R.id.stamp_card_image)
                        image(positionAnother,image, imageView)

                        val imageBadge = itemView.findViewById<View>(R.id.stamp_card_required)
                        // dialogFlag is the negation of isPointFlag. Without a header row, the
                        // badge, coupon icon and imprinted stamp are all suppressed.
                        badge(positionAnother, imageBadge,!isPointFlag)

                        val couponView = itemView.findViewById<View>(R.id.stamp_card_coupon)
                        coupon(positionAnother, couponView,!isPointFlag)

                        val stampImage = itemView.findViewById<RatioImageView>(R.id.stamp_card_inprint_stamp)
                        val outServiceView = itemView.findViewById<View>(R.id.stamp_card_out_service)
                        stamp(positionAnother, itemView,stampImage,outServiceView,!isPointFlag)

                        val nameText = itemView.findViewById<TextView>(R.id.stamp_card_name)
                        checkpointName(positionAnother,nameText)
                    }
                    else -> {
                        val image = itemView.findViewById<FrameLayout>(R.id.stamp_card_image_layout2)
                        val imageView = itemView.findViewById<RatioImageView>(R.id.stamp_card_image2)
                        image(positionAnother,image, imageView)

                        val imageBadge = itemView.findViewById<View>(R.id.stamp_card_required2)
                        badge(positionAnother, imageBadge,!isPointFlag)

                        val couponView = itemView.findViewById<View>(R.id.stamp_card_coupon2)
                        coupon(positionAnother, couponView,!isPointFlag)

                        val stampImage = itemView.findViewById<RatioImageView>(R.id.stamp_card_inprint_stamp2)
                        val outServiceView = itemView.findViewById<View>(R.id.stamp_card_out_service2)
                        stamp(positionAnother, itemView,stampImage,outServiceView,!isPointFlag)

                        val nameText = itemView.findViewById<TextView>(R.id.stamp_card_name2)
                        checkpointName(positionAnother, nameText)
                    }
                }
            }
        }
    }

    /*=========================================================================*/
    // カスタム関数
    /*=========================================================================*/
    /** 画像反映 */
    private fun image(posi: Int, frame: FrameLayout, image: RatioImageView) {
        // Clipping to the outline makes the loaded picture follow the frame's background shape.
        frame.clipToOutline = true
        // The URL comes from ImageManager.discriminationUrl, using the image field together with
        // its timestamp.
        Glide.with(image.context).load(ImageManager.discriminationUrl(image.context, list[posi].stampCardImage,list[posi].stampCardImageTimeStamp))
                .into(image)
    }

    /** 必須アイコンの表示・非表示 */
    private fun badge(posi: Int, badge: View, dialogFlag: Boolean) {
        // A requiredFlag of "0" always hides the badge. Any other value shows it only when
        // dialogFlag is false.
        when(list[posi].requiredFlag) {
            "0" -> badge.visibility = View.INVISIBLE
            else -> badge.visibility = when(dialogFlag) {
                true -> View.INVISIBLE
                false -> View.VISIBLE
            }
        }
    }

    /** クーポンアイコンの表示・非表示*/
    private fun coupon(posi: Int, coupon: View, dialogFlag: Boolean) {
        // The icon appears only when all four conditions hold: couponFlag "1", couponButtonType
        // "0", couponPeriodFlag "0", and dialogFlag false. Otherwise it is GONE.
        coupon.visibility = when(list[posi].couponFlag == "1" && list[posi].couponButtonType == "0" && list[posi].couponPeriodFlag == "0" && !dialogFlag) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    /** 刻印スタンプの表示・非表示*/
    private fun stamp(posi: Int, body: View, stamp: RatioImageView, mask: View,dialogFlag: Boolean) {
        // Despite its name, a true value here hides the imprinted stamp. It is true when
        // inprintStampFlag is "0". For any other flag value, dialogFlag decides, so with a header
        // row present a stamped checkpoint shows its stamp.
        val isShowStamp = when {
            list[posi].inprintStampFlag == "0" -> true
            else -> dialogFlag
        }

        when(isShowStamp) {
            true -> {
                stamp.visibility = View.INVISIBLE
                // A prohibitedFlag of "1" shows the out-of-service mask. The cell stays clickable
                // in both cases.
                when(list[posi].prohibitedFlag == "1") {
                    true -> {
                        mask.visibility = View.VISIBLE
                        body.setOnClickListener {
                            listener.onClickItem(list[posi])
                        }
                    }
                    false -> {
                        mask.visibility = View.INVISIBLE
                        body.setOnClickListener {
                            listener.onClickItem(list[posi])
                        }
                    }
                }
            }
            // This branch shows the imprint and always hides the mask, so prohibitedFlag has no
            // effect once a stamp is displayed.
            false -> {
                stamp.visibility = View.VISIBLE
                mask.visibility = View.INVISIBLE

                // An empty inprintStampImage falls back to the bundled ic_inprint_stamp drawable.
                // Otherwise the image is loaded through Glide with its timestamp.
                when(list[posi].inprintStampImage == "") {
                    true -> stamp.setImageDrawable(ContextCompat.getDrawable(stamp.context,R.drawable.ic_inprint_stamp))
                    false -> {
                        Glide.with(stamp.context).load(ImageManager.discriminationUrl(stamp.context, list[posi].inprintStampImage,list[posi].inprintStampImageTimeStamp)).into(stamp)
                    }
                }

                // Every branch of this method attaches the same item click, so each bound cell
                // reports its CheckPointModel.
                body.setOnClickListener {
                    listener.onClickItem(list[posi])
                }
            }
        }
    }

    /** チェックポイント名 */
    private fun checkpointName(posi: Int, name: TextView) {
        // When noCountFlag is false, the resource number and a dot come before the name, so
        // resourceNumber 3 with name "Gate" shows "3. Gate". When it is true, only the name is
        // shown.
        name.text = "${if(list[posi].noCountFlag) "" else "${list[posi].resourceNumber}. "}${list[posi].checkPointName}"
    }
}
