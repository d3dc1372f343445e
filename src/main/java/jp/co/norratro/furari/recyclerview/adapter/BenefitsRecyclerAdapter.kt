/*
 * Binds a benefits list in which each entry is drawn either as a benefit card or as a rally-name
 * header, chosen by whether its inPossibleList is null. getItemViewType and onBindViewHolder apply
 * the same test, so the inflated layout and the setup path agree. Binding a card runs a fixed
 * chain of helpers that read the entry at that position and set image, count, raffle result, loop
 * text, label, name, period, badge and faded or full state. The card's click then reports the
 * rally and user ids. The list is public and mutable, and RecyclerView only redraws after the
 * adapter is notified of changes.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.recyclerview.model.BenefitsModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.ImageManager

/**
 * 特典一覧のAdapter
 */
class BenefitsRecyclerAdapter(var list: MutableList<BenefitsModel>, private val listener: Listener) : RecyclerView.Adapter<ViewHolder>() {
    /** Listener */
    interface Listener {
        /**
         * Receives the ids of a tapped benefit card; headers get no click handler.
         */
        fun onClickItem(benefitsRallyId: String, benefitsUserId: String)
    }
    companion object {
        // 特典レイアウト
        const val LAYOUT_BENEFITS     = 0
        // ラリー名レイアウト
        const val LAYOUT_RALLY_NAME   = 1
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any non-null inPossibleList, even an empty one, makes the entry a header.
        return if (list[position].inPossibleList == null) LAYOUT_BENEFITS else LAYOUT_RALLY_NAME
    }

    /**
     * Any viewType other than LAYOUT_RALLY_NAME gets the card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate layout
        return if (viewType == LAYOUT_RALLY_NAME) {
            // Inflated against parent for layout params but not attached, since RecyclerView
            // attaches holders itself.
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_benefits_rally_name, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_benefits, parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // ViewBind
        with(viewHolder) {
            // The helpers set each property both ways (shown or gone, full or faded) because
            // holders are recycled and would otherwise keep values from an earlier entry.
            with(itemView) {
                // 特典アイテム
                if (list[position].inPossibleList == null) { setupView(this, position) }
                else                                       {
                    // setupRallyNameLayout
                    setupRallyNameLayout(this, position)
                }
            }
        }
    }

    /**
     * 特典アイテムレイアウトセットアップ
     * @param view 設定するView
     */
    private fun setupView(view: View, position: Int): View {
        // clipToOutline clips the image to the outline its background provides.
        view.findViewById<RatioImageView>(R.id.benefits_image).apply { clipToOutline = true }
        // The entry's URL and timestamp go through ImageManager.discriminationUrl, and Glide loads
        // the result into the same image view.
        Glide.with(view.context).load(
            ImageManager.discriminationUrl(view.context, list[position].imageUrl, list[position].imageTimeStamp)
        ).into(view.findViewById<RatioImageView>(R.id.benefits_image) as ImageView)
        // countLayout
        setupCountLayout(view, position)
        // 抽選用レイアウトセットアップ (当選・落選)
        isRaffle(view, position)
        // ループ表示セットアップ
        setupLoopText(view, position)
        // ラベル設定
        isLabel(view, position)
        view.findViewById<TextView>(R.id.benefits_name).text = list[position].benefitsName
        // An empty usedBenefitTime shows the period with text96; otherwise the used time is shown
        // with text111.
        view.findViewById<TextView>(R.id.benefits_peliod).text = if (list[position].usedBenefitTime == "") view.context.getString(
            R.string.text96 , list[position].period) else view.context.getString(R.string.text111, list[position].usedBenefitTime)
        // usableFlag
        setupVisivle(view, position, (list[position].benefitsUserId != "0"))
        // アイテムクリック通知
        view.findViewById<ConstraintLayout>(R.id.benefits_layout).setOnClickListener { listener.onClickItem(list[position].benefitsRallyId, list[position].benefitsUserId) }
        return view
    }

    /**
     * ラリーレイアウトセットアップ
     * @param view 設定するView
     */
    private fun setupRallyNameLayout(view: View, position: Int): View {
        // The header layout is forced visible on every bind, then its top padding is set by
        // position.
        view.findViewById<TextView>(R.id.benefits_name_rally).text = list[position].rallyName
        view.findViewById<LinearLayout>(R.id.benefits_rally_layout).visibility = View.VISIBLE
        setupMargin(view, position)
        return view
    }

    /**
     * ラリー名のmargin設定
     * @param view   設定するView
     */
    private fun setupMargin(view: View, position: Int): View {
        // If the context, resources or display metrics are null, the padding is left unchanged.
        view.context?.resources?.displayMetrics?.density?.run {
            val defaultMargin = ImageManager.dp(this, 32)

            // Only the header at position 0 gets zero padding; any later header gets defaultMargin
            // on top, spacing it from the cards above.
            val isFirstLayout = position == 0
            if (isFirstLayout) { view.findViewById<LinearLayout>(R.id.benefits_name_rally_layout).setPadding(0, 0, 0, 0) }
            else if (!isFirstLayout) { view.findViewById<LinearLayout>(R.id.benefits_name_rally_layout).setPadding(0, defaultMargin, 0, 0) }
        }

        return view
    }

    /**
     * 利用可能回数、ループを表示するレイアウト
     * @param   view 設定するView
     */
    private fun setupCountLayout(view: View, position: Int) {
        // The count area is hidden only when loopCount is "0" and benefitsUserId is "0"; either a
        // loop count or a user id keeps it visible.
        if (list[position].loopCount == "0" && list[position].benefitsUserId == "0") {
            view.findViewById<LinearLayout>(R.id.benefits_count_layout).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.benefits_count_layout).visibility = View.VISIBLE
        }
    }

    /**
     * ループ表示設定
     * @param   view 設定するView
     * @return  View
     **/
    private fun setupLoopText(view: View, position: Int): View {
        // A loopCount of "0" hides the loop text; "1" to "3" use text126 to text128, and any other
        // value, for example "5", is formatted into text117.
        val noLoop = list[position].loopCount == "0"
        if (noLoop) {
            view.findViewById<TextView>(R.id.benefits_count_loop).visibility = View.GONE
        } else if (!noLoop) {
            view.findViewById<TextView>(R.id.benefits_count_loop).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.benefits_count_loop).text = when(list[position].loopCount) {
                "1"        -> view.context.getString(R.string.text126)
                "2"        -> view.context.getString(R.string.text127)
                "3"        -> view.context.getString(R.string.text128)
                else       -> view.context.getString(R.string.text117, list[position].loopCount)
            }
        }
        return view
    }

    /**
     * ラベル表示設定
     * @param   view 設定するView
     * @return  View
     */
    private fun isLabel(view: View, position: Int): View {
        // An empty label hides the label view; a non-empty one sets its text and shows it.
        if (list[position].label.isEmpty()) { view.findViewById<TextView>(R.id.benefits_label).visibility = View.GONE }
        else if (list[position].label.isNotEmpty()) { view.findViewById<TextView>(R.id.benefits_label).text = list[position].label; view.findViewById<TextView>(R.id.benefits_label).visibility = View.VISIBLE }
        return view
    }

    /**
     * 利用可能表示設定
     * @param   view 設定するView
     * @param   isVisible   利用可能フラグ
     * @return  View
     */
    private fun setupVisivle(view: View, position: Int, isVisible: Boolean): View {
        // The badge is set first, whatever isVisible is. isVisible is true when benefitsUserId is
        // not "0": usable cards get alpha 1 and elevation 25, and others drop to alpha 0.2 with no
        // elevation on image, loop, name and period.
        setupBadge(view, position)
        if (isVisible) {
            view.findViewById<RatioImageView>(R.id.benefits_image).apply { elevation = 25F; alpha = 1F }
            view.findViewById<TextView>(R.id.benefits_count_loop).apply { alpha = 1F }
            view.findViewById<TextView>(R.id.benefits_name).apply { alpha = 1F }
            view.findViewById<TextView>(R.id.benefits_peliod).apply { alpha = 1F }
        } else if (!isVisible) {
            view.findViewById<RatioImageView>(R.id.benefits_image).apply { elevation = 0F; alpha = 0.2F }
            view.findViewById<TextView>(R.id.benefits_count_loop).apply { alpha = 0.2F }
            view.findViewById<TextView>(R.id.benefits_name).apply { alpha = 0.2F }
            view.findViewById<TextView>(R.id.benefits_peliod).apply { alpha = 0.2F }
        }
        return view
    }
    /**
     * 利用済みバッチ設定
     * @param   view 設定するView
     * @return  View
     */
    private fun setupBadge(view: View, position: Int): View {
        // The checks run in order, so usedFlag "1" or "2" wins over limitFlag; with neither and
        // limitFlag "0", the background is set to null, which also clears a badge left by a
        // recycled holder.
        view.findViewById<View>(R.id.benefits_badge).background = when {
            list[position].usedFlag == "1"  -> ContextCompat.getDrawable(view.context, R.drawable.ic_used_raffle)
            list[position].usedFlag == "2"  -> ContextCompat.getDrawable(view.context, R.drawable.ic_used_stamp)
            list[position].limitFlag != "0" -> ContextCompat.getDrawable(view.context, R.drawable.ic_badge_limited)
            else                            -> null
        }
        return view
    }

    /**
     * 抽選用当選レイアウトセットアップ
     * @param   view 設定するView
     */
    private fun showRaffleHit(view: View, adapter: BenefitsRecyclerAdapter, position: Int) {
        // Called for raffleFlag "1" and "3": "1" gets border41, color18 and text258, while "3"
        // gets border42, color19 and text259, the same look as showRaffleLose.
        val raffletext = view.findViewById<TextView>(R.id.benefits_raffle_hit)
        view.findViewById<FrameLayout>(R.id.benefits_raffle_hit_layout).visibility = View.VISIBLE
        val (background, color, text) =
            if (adapter.list[position].raffleFlag == "1") {
                Triple(R.drawable.furari_border41, R.color.color18, R.string.text258)
            } else {
                Triple(R.drawable.furari_border42, R.color.color19, R.string.text259)
            }

        // Background, text color and text are all set from the one chosen triple, so they always
        // match.
        view.findViewById<FrameLayout>(R.id.benefits_raffle_hit_layout).background = ContextCompat.getDrawable(view.context, background)
        raffletext.setTextColor(ContextCompat.getColor(view.context, color))
        raffletext.text = view.context.getString(text)
    }

    /**
     * 抽選用落選レイアウトセットアップ
     * @param view 設定するView
     */
    private fun showRaffleLose(view: View) {
        val raffletext = view.findViewById<TextView>(R.id.benefits_raffle_hit)
        view.findViewById<FrameLayout>(R.id.benefits_raffle_hit_layout).visibility = View.VISIBLE
        view.findViewById<FrameLayout>(R.id.benefits_raffle_hit_layout).background = ContextCompat.getDrawable(
            view.context, R.drawable.furari_border42)
        raffletext.setTextColor(ContextCompat.getColor(view.context, R.color.color19) )
        raffletext.text = view.context.getString(R.string.text259)
    }

    /**
     * 抽選用レイアウトセットアップ (当選・落選)
     * @param   view 設定するView
     * @return  View
     */
    private fun isRaffle(view: View, position: Int): View {
        // Any raffleFlag other than "1", "2" or "3", for example "0", hides the result frame.
        when (list[position].raffleFlag) {
            "1", "3" -> showRaffleHit(view, this, position)
            "2"      -> showRaffleLose(view)
            else     -> view.findViewById<FrameLayout>(R.id.benefits_raffle_hit_layout).visibility = View.GONE
        }
        return view
    }
}
