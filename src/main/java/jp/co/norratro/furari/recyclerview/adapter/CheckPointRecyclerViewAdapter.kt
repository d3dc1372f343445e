/*
 * Binds CheckPointModel entries to item_checkpoint rows. Each row shows a resource number, two
 * images in a TwoImageSheetView, a name, an optional description and an optional detail button.
 * joinFlag decides whether the detail button appears. cardType, fixed at construction, only picks
 * that button's label. Only the detail button forwards the model to the Listener, so a row's body
 * has no click handling of its own here.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.TwoImageSheetView
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder

class CheckPointRecyclerViewAdapter(private val cardType: String, private val list: List<CheckPointModel>, private val listener: Listener):
    RecyclerView.Adapter<ViewHolder>() {
    interface Listener {
        fun onClickItem(checkPointModel: CheckPointModel)
    }
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_checkpoint, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val view = viewHolder.itemView

        view.findViewById<TextView>(R.id.checkpoint_resource_number).text = list[position].resourceNumber

        // 角丸にする
        view.clipToOutline = true
        (view.findViewById<TwoImageSheetView>(R.id.checkpoint_image)).setup(
            list[position].imageUrlLeft,
            list[position].imageUrlLeftTimeStamp,
            list[position].imageUrlRight,
            list[position].imageUrlRightTimeStamp)

        view.findViewById<TextView>(R.id.checkpoint_name).text = list[position].checkPointName

        setupDescription(view, position)
        setupDetailButton(view, position)
    }

    /**
     * Returns the TextView it set up; onBindViewHolder ignores the return value.
     */
    private fun setupDescription(view: View, position: Int): TextView {
        val descriptionView = view.findViewById<TextView>(R.id.checkpoint_description)
        // An empty description or the literal text "null" hides the view, so a recycled row does
        // not keep its previous visibility and text.
        if (list[position].description != "" && list[position].description != "null"){

            descriptionView.visibility = View.VISIBLE
            descriptionView.text = list[position].description
        }else{
            descriptionView.visibility = View.GONE
            descriptionView.text = ""
        }
        return descriptionView
    }

    /**
     * Returns the button layout it set up; onBindViewHolder ignores the return value.
     */
    private fun setupDetailButton(view: View, position: Int): FrameLayout{
        val detailLayout = view.findViewById<FrameLayout>(R.id.checkpoint_button_detail_layout)
        // The button shows only for joinFlag "2" or "4". A value such as "3" or an empty string
        // takes the GONE branch.
        if ((list[position].joinFlag == "2") || (list[position].joinFlag == "4")){
            detailLayout.visibility = View.VISIBLE
            // A cardType of exactly "0" selects text142 as the label. Any other cardType selects
            // text160.
            val stringId =  if (cardType == "0") R.string.text142 else R.string.text160
            detailLayout.findViewById<TextView>(R.id.checkpoint_button_detail).text = detailLayout.context.getString(stringId)

            // The click handler sits on the button layout rather than the whole row, and is
            // attached only when the button is visible.
            detailLayout.setOnClickListener{listener.onClickItem(list[position])}
        }else{
            detailLayout.visibility = View.GONE
        }
        return detailLayout
    }
}
