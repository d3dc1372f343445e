/*
 * Binds a fixed list of CheckPointModel entries into rows built from item_checkpoint_distance.
 * Each row shows an image loaded through Glide, a numbered title, a formatted distance and two
 * badges driven by flags. The list is set once at construction and getItemCount follows its size,
 * so the adapter never adds or removes rows itself. A tap on a row hands that row's model to the
 * Listener, which decides what happens next.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.ImageManager

class CheckPointDistanceRecyclerViewAdapter(private val list: List<CheckPointModel>, private val listener: Listener):
    RecyclerView.Adapter<ViewHolder>() {
    interface Listener {
        fun onClickItem(checkPointModel: CheckPointModel)
    }
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_checkpoint_distance, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val view = viewHolder.itemView

        // The listener is set again on every bind, so a reused row view drops the click target of
        // the position it held before.
        view.setOnClickListener {
            this.listener.onClickItem(list[position])
        }

        val image = view.findViewById<ImageView>(R.id.checkpoint_distance_image)

        // 角丸にする
        image.clipToOutline = true

        // The URL comes from ImageManager.discriminationUrl, built from the stamp card image and
        // its timestamp, and Glide loads it into the image clipped just above.
        Glide.with(view.context).load(
            ImageManager.discriminationUrl(
                view.context,
                list[position].stampCardImage,
                list[position].stampCardImageTimeStamp
            )
        ).into(view.findViewById<ImageView>(R.id.checkpoint_distance_image))

        checkpointName(position, view.findViewById(R.id.checkpoint_distance_title))

        view.findViewById<TextView>(R.id.checkpoint_distance_location).text =
            view.context.getString(R.string.text170, list[position].distane)

        // Each badge shows only when its flag is exactly the string "1". Any other value hides it
        // with GONE, so it takes no space in the row.
        view.findViewById<TextView>(R.id.checkpoint_distance_inprint_stamp).visibility = if(list[position].inprintStampFlag == "1") View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.checkpoint_distance_coupon).visibility = if(list[position].couponFlag == "1") View.VISIBLE else View.GONE

    }

    /**
     * Builds the title as resourceNumber plus ". " plus the name, so "3" and "Station" give "3.
     * Station". When noCountFlag is true the prefix is dropped and only the name shows.
     */
    private fun checkpointName(posi: Int, name: TextView) {
        name.text =
            (if (list[posi].noCountFlag) "" else list[posi].resourceNumber + ". ") +
                    list[posi].checkPointName
    }
}
