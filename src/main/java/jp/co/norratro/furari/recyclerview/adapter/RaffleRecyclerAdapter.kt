/*
 * Shows RaffleModel entries as item_raffle rows, each with an image, a title and an outline, and
 * hands a tapped row's model to the callback given at construction. onBindViewHolder reads the
 * list by position on every bind.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.recyclerview.model.RaffleModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.ImageManager

/**
 * コンテンツリスト
 */
class RaffleRecyclerAdapter(
    private var list: List<RaffleModel>,
    private val onCLickItem: (model: RaffleModel) -> Unit) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_raffle, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(vh: ViewHolder, posi: Int) {
        with(vh.itemView) {
            Glide
                .with(this.context)
                .load(ImageManager.testUrl(context, list[posi].image.first, null))
                .into(this.findViewById<RatioImageView>(R.id.raffle_image))
            this.findViewById<TextView>(R.id.raffle_title).text = list[posi].name
            this.findViewById<TextView>(R.id.raffle_outline).text = list[posi].outLine
            // The listener is replaced on each bind, so a recycled row reports the model at the
            // position it was last bound to.
            this.setOnClickListener { onCLickItem(list[posi]) }
        }
    }
}
