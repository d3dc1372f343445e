/*
 * Shows HistoryCardModel entries as rows with an image, a title and an optional loop count, and
 * reports taps through onClickItem. Each model's image holds three values. The first is the image
 * path, the second is the timestamp passed with it to ImageManager.discriminationUrl, and the
 * third is the string handed to onClickItem. Whether a row's bottom line shows depends on the
 * entry after it, so the list order decides where those lines appear.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.recyclerview.model.HistoryCardModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.ImageManager

class HistoryCardRecyclerAdapter(private val onClickItem: ((String) -> Unit), val list: List<HistoryCardModel>) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        viewHolder.itemView.findViewById<RatioImageView>(R.id.image).clipToOutline = true

        // An empty first value shows the bundled ic_inprint_stamp drawable, and Glide is not
        // called for that row.
        if (list[position].image.first == "") {
            viewHolder.itemView.findViewById<RatioImageView>(R.id.image).setImageDrawable(
                ContextCompat.getDrawable(
                    viewHolder.itemView.context,
                    R.drawable.ic_inprint_stamp
                )
            )
        } else if (list[position].image.first != "") {
            Glide.with(viewHolder.itemView.context)
                .load(
                    ImageManager.discriminationUrl(
                        viewHolder.itemView.context,
                        list[position].image.first,
                        list[position].image.second
                    )
                ).into(viewHolder.itemView.findViewById<RatioImageView>(R.id.image))
        }
        viewHolder.itemView.findViewById<TextView>(R.id.title).text = list[position].title

        // The click reports the third value of image, not the title or the position.
        viewHolder.itemView.setOnClickListener { onClickItem.invoke(list[position].image.third) }

        // An empty loopCount both hides the count view and clears its text, so a reused row never
        // shows an earlier entry's count.
        viewHolder.itemView.findViewById<TextView>(R.id.count).visibility = if (list[position].loopCount.isNotEmpty()) View.VISIBLE else View.GONE
        viewHolder.itemView.findViewById<TextView>(R.id.count).text = if (list[position].loopCount.isNotEmpty()) list[position].loopCount else ""

        // The line shows only when a next entry exists and that entry has a loop count. With three
        // entries, position 2 always hides it, because a list size of 3 is not greater than 2 + 1.
        viewHolder.itemView.findViewById<View>(R.id.bottom_line).visibility =  if (list.size > position+1 && list[position+1].loopCount.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
