/*
 * Displays ParticipationHistoryModel entries as item_participation_history rows with an image,
 * rally name and participation date. setupView fills one row and sets its click to pass only the
 * rallyId to the Listener. list is a public var, so a caller can replace it. This adapter calls no
 * notify method itself, so after such a swap the caller must tell RecyclerView that the data
 * changed.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.recyclerview.model.ParticipationHistoryModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.ImageManager

class ParticipationHistoryRecyclerAdapter(var list: List<ParticipationHistoryModel>, private val listener: Listener) :
    RecyclerView.Adapter<ViewHolder>() {
    interface Listener {
        fun onClickItem(rallyId: String)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_participation_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        this.setupView(viewHolder.itemView, position)
    }

    /**
     * Returns the same view it was given; onBindViewHolder ignores the result.
     */
    private fun setupView(view: View, position: Int): View {
        view.findViewById<RatioImageView>(R.id.participation_history_image).clipToOutline =
            true
        Glide.with(view.context)
            .load(
                ImageManager.discriminationUrl(
                    view.context,
                    list[position].listImageUrl,
                    list[position].listImageTimeStamp
                )
            )
            .into(view.findViewById<RatioImageView>(R.id.participation_history_image))
        view.findViewById<TextView>(R.id.participation_history_name).text =
            list[position].rallyName
        // The date is placed into the text150 format string rather than shown raw.
        view.findViewById<TextView>(R.id.participation_history_date).text =
            view.context.getString(R.string.text150, list[position].participationDate)

        // Only the rallyId leaves the adapter on a tap, not the whole model.
        view.setOnClickListener { this.listener.onClickItem(list[position].rallyId) }
        return view
    }
}
