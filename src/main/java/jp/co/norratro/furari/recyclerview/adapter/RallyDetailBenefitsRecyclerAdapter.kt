/*
 * Lists a rally's benefits as item_rally_detail_benefits rows showing an image, a name and a
 * description, and passes the tapped row's model to the Listener. Binding also sets each row's
 * padding by position, so the first and last rows have no padding on their outer side.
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
import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.ImageManager

class RallyDetailBenefitsRecyclerAdapter(
    private val list: List<RallyDetailBenefitsModel>,
    private val listener: Listener
) : RecyclerView.Adapter<ViewHolder>() {

    interface Listener {
        fun onClickItem(rallyDetailBenefitsModel: RallyDetailBenefitsModel)
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rally_detail_benefits, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.run {
            setOnClickListener {
                listener.onClickItem(list[position])
            }

            Glide
                .with(this.context)
                .load(ImageManager.discriminationUrl(context, list[position].benefitsListImage, list[position].benefitsListImageTimeStamp))
                .into(findViewById<RatioImageView>(R.id.rally_detail_benefit_image))
            findViewById<TextView>(R.id.rally_detail_benefit_title).text = list[position].benefitsName
            findViewById<TextView>(R.id.rally_detail_benefit_summary).text = list[position].benefitsDescription

            // One spacing value, derived from the screen density and 8, is reused for every padded
            // side.
            val dp = ImageManager.dp(context.resources.displayMetrics.density, 8)
            // Padding is set on every bind, so recycled rows never keep another position's
            // padding. With three items, row 0 gets (0, dp, dp, dp), row 1 gets dp on all sides
            // and row 2 gets (dp, dp, 0, dp); a one-item list takes only the first branch.
            if (position == 0) {
                setPadding(0, dp, dp, dp)
            } else if (position == list.size - 1) {
                setPadding(dp, dp, 0, dp)
            } else {
                setPadding(dp, dp, dp, dp)
            }
        }
    }

}
