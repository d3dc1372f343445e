/*
 * Shows each string in the list as a row inflated from item_feature, loading an image from the URL
 * that ImageManager.discriminationUrl builds from the string, and forwards every row tap to the
 * shared Listener.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.ImageManager

class FeatureRecyclerAdapter(
    private val list: List<String>,
    private val listener: Listener
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * onClickItem takes no position or item, so every row triggers the same callback.
     */
    interface Listener {
        fun onClickItem()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_feature, parent, false)
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching to RecyclerView.
        return  ViewHolder(root)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val itemView: View = viewHolder.itemView
        // When a recycled view is rebound, Glide replaces any earlier load into the same image
        // view, so a stale image does not overwrite the new one.
        Glide.with(itemView.context)
            .load(ImageManager.discriminationUrl(itemView.context, list[position], "0"))
            .into(itemView.findViewById<RatioImageView>(R.id.feature_image))

        // The click listener is set again on each bind and replaces the one a recycled view
        // already had.
        itemView.setOnClickListener {
            listener.onClickItem()
        }
    }
}
