/*
 * Shows rallies in one of two row styles, chosen by the viewType string given at construction.
 * "participated" rows show progress plus stamp-card and detail buttons. Any other value gives a
 * released-style row with a badge and an optional master-rally button. onCreateViewHolder picks
 * the layout and onBindViewHolder picks setupParticipatedView or setupReleasedView with the same
 * test, so layout and setup agree. All taps go to the single Listener, and each handler reads the
 * list at the position the row was bound at.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import jp.co.norratro.furari.recyclerview.model.RallyModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.ImageManager

class RallyRecyclerAdapter(
    private val viewType: String,
    private val list: List<RallyModel>,
    private val listener: Listener
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * The adapter ignores the values these callbacks return; only the calls matter here.
     */
    interface Listener {
        fun onClickDetailButton(rallyId: String): Context?
        fun onClickStampCardButton(rallyId: String, cardType: String, groupFlag: String): Unit?
        fun onClickItem(rallyId: String): Context?
        fun onClickMasterRallyButton(model: NotificationModel)
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout follows the constructor's viewType string, not the Int parameter of the same
        // name, so every row of one adapter uses the same layout.
        val layout = if (this.viewType == "participated") R.layout.item_rally_participated else R.layout.item_rally_released
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.run {
            if (viewType == "participated") {
                setupParticipatedView(this, position) // 開催中・終了ラリー
            } else {
                setupReleasedView(this, position) // リリース・クローズラリー
            }
        }
    }

    /**
     * Fills a released-style row: image, name, area and a period line, then text sizes, the badge
     * and the master-rally button.
     */
    private fun setupReleasedView(view: View, position: Int) = view.run {
        // Clipping to the outline cuts the image to the shape of the view's outline.
        findViewById<ImageView>(R.id.released_image).clipToOutline = true

        Glide
            .with(this.context)
            .load(ImageManager.discriminationUrl(context, list[position].rallyListImage, list[position].rallyListImageTimeStamp))
            .into(findViewById(R.id.released_image))
        findViewById<TextView>(R.id.released_name).text = list[position].rallyName
        findViewById<TextView>(R.id.released_area).text = context.getString(R.string.text119, list[position].rallyArea)
        // Under the "interested" viewType this line shows the participation date with text184.
        // Under any other non-participated type it shows the rally period with text120.
        findViewById<TextView>(R.id.released_peliod).text = if (viewType == "interested") {
            view.context.getString(R.string.text184, list[position].participateDate)
        } else {
            view.context.getString(R.string.text120, list[position].rallyPeriod)
        }
        setOnClickListener { listener.onClickItem((list[position].rallyId)) }

        // SP sizes are multiplied by the user's font scale, so dividing by fontScale cancels it.
        // At fontScale 1.3 the name gets 14 / 1.3 ≈ 10.77sp, which renders the same as 14sp at
        // scale 1.0.
        val fontScale = view.resources.configuration.fontScale
        val nameFontSize = 14 / fontScale
        val descriptionFontSize = 12 / fontScale
        findViewById<TextView>(R.id.released_name).setTextSize(TypedValue.COMPLEX_UNIT_SP, nameFontSize)
        findViewById<TextView>(R.id.released_area).setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize)
        findViewById<TextView>(R.id.released_peliod).setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize)

        //ラリーバッジ
        when (list[position].badgeType) {
            "0" -> {
                //ラリーバッジなし
                findViewById<View>(R.id.released_badge).visibility = View.INVISIBLE
            }
            "1" -> {
                //参加不可
                findViewById<View>(R.id.released_badge).visibility = View.VISIBLE
                findViewById<View>(R.id.released_badge).background = ContextCompat.getDrawable(view.context, R.drawable.ic_badge_impossible)
            }
            "2" -> {
                //おすすめ
                findViewById<View>(R.id.released_badge).visibility = View.VISIBLE
                findViewById<View>(R.id.released_badge).background = ContextCompat.getDrawable(view.context, R.drawable.ic_badge_recommened)
            }
            "3" -> {
                //参加予定
                findViewById<View>(R.id.released_badge).visibility = View.VISIBLE
                findViewById<View>(R.id.released_badge).background = ContextCompat.getDrawable(view.context, R.drawable.ic_badge_plan)
            }
            "4" -> {
                //終了
                findViewById<View>(R.id.released_badge).visibility = View.VISIBLE
                findViewById<View>(R.id.released_badge).background = ContextCompat.getDrawable(view.context, R.drawable.ic_badge_end)
            }
            "5" -> {
                //Newバッジ
                findViewById<View>(R.id.released_badge).visibility = View.VISIBLE
                findViewById<View>(R.id.released_badge).background = ContextCompat.getDrawable(view.context, R.drawable.ic_new_badge)
            }
            else -> {
                //エラー
            }
        }

        /** マスターラリーの場合は出現、ラリー詳細押下でポップアップが出るようにボタンを提供する　**/
        findViewById<View>(R.id.released_master_rally_button).visibility = if (list[position].masterRallyFlag) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The listener is set on every row, but a GONE button cannot be tapped. When masterPopup
        // is null, a tap does nothing.
        findViewById<View>(R.id.released_master_rally_button).setOnClickListener {
            list[position].masterPopup?.let { it1 -> listener.onClickMasterRallyButton(it1) }
        }

    }

    /** 開催中・終了ラリーの参加ラリー **/
    private fun setupParticipatedView(base: View, position: Int) = base.run {

        // Both the completion image and the main image are clipped to their outlines before the
        // main image is loaded.
        findViewById<RatioImageView>(R.id.participated_complete).clipToOutline = true
        findViewById<RatioImageView>(R.id.participated_image).clipToOutline = true

        Glide
            .with(this.context)
            .load(ImageManager.discriminationUrl(context, list[position].mainImage, list[position].mainImageTimeStamp))
            .into(findViewById<RatioImageView>(R.id.participated_image))
        findViewById<TextView>(R.id.participated_name).text = list[position].rallyName
        // The progress text depends on the card type. "1" uses text172 with the imprint count and
        // its unit. Any other value is a round card: it uses text270 with count and unit when
        // pointSystemFlag is set, and otherwise text74 with the imprint count and the checkpoint
        // count.
        findViewById<TextView>(R.id.participated_acquired).text = when (list[position].cardType) {
            "1" -> {
                //squareカード 枚数で取得数を管理する
                val text = context.getString(
                    R.string.text172,
                    list[position].inprintCount.toString(),
                    list[position].inprintCountUnit.toString()
                )
                // In each branch the formatted string goes through Html().set, and its result
                // becomes the TextView's text.
                Html().set(text)
            }
            else -> {
                //roundカード
                if (list[position].pointSystemFlag) {
                    //ポイント制
                    val text =
                        context.getString(
                            R.string.text270,
                            list[position].inprintCount.toString(),
                            list[position].inprintCountUnit.toString()
                        )
                    Html().set(text)

                } else {
                    // 捺印制
                    val text = context.getString(R.string.text74, list[position].inprintCount,list[position].checkPointCount)
                    Html().set(text)
                }
            }
        }
        // The progress line is hidden only when checkPointCount is exactly the string "0".
        // Otherwise it is shown, for square and point-based cards too.
        findViewById<TextView>(R.id.participated_acquired).visibility =
                if (list[position].checkPointCount == "0") View.GONE else View.VISIBLE

        findViewById<TextView>(R.id.participated_peliod).text = context.getString(R.string.text120, list[position].rallyPeriod)
        findViewById<TextView>(R.id.participated_area).text = context.getString(R.string.text119, list[position].rallyArea)

        // The stamp-card button passes the rally ID with the card type and group flag. The detail
        // button and the released row's tap pass only the rally ID.
        findViewById<TextView>(R.id.participated_button_stamp_card).setOnClickListener {
            listener.onClickStampCardButton(list[position].rallyId, list[position].cardType, list[position].groupFlag) //ラリーID
        }
        findViewById<TextView>(R.id.participated_button_detail).setOnClickListener {
            listener.onClickDetailButton(list[position].rallyId)
        }
    }
}
