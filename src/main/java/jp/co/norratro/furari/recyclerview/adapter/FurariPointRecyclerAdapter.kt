/*
 * Wraps each FurariPointListModel in the FurariPointItem found inside an item_furari_point row,
 * passing along the optional onClick callback. FurariPointItem.setup handles all of the row's
 * display and click behaviour, so this adapter only inflates rows and hands over the model.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.FurariPointItem
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder

class FurariPointRecyclerAdapter(private val onClick: ((String) -> Unit)?, private val list: List<FurariPointListModel>) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_furari_point, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, posi: Int) {

        // The cast requires furari_point_item in the layout to be a FurariPointItem. Any other
        // view type throws ClassCastException at bind time.
        var view: FurariPointItem = holder.itemView.findViewById(R.id.furari_point_item) as FurariPointItem
        view.setup(onClick, list[posi])
    }

}
