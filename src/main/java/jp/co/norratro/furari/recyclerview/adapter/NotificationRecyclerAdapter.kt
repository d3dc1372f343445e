/*
 * Lists NotificationModel entries in item_notification3 rows with an image, title, sender, date,
 * body and an unread marker. onBindViewHolder only delegates to setupView, which fills every view
 * from the model at that position and sends row clicks to the Listener. Most fields are copied
 * straight into text views. The unread marker is the one thing decided by a flag.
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
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder
import jp.co.norratro.furari.system.ImageManager

class NotificationRecyclerAdapter(private val list: List<NotificationModel>, private val listener: Listener) :
    RecyclerView.Adapter<ViewHolder>() {
    interface Listener {
        fun onClickItem(notificationModel: NotificationModel)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification3, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        this.setupView(viewHolder, position)
    }

    private fun setupView(viewHolder: ViewHolder, position: Int) {
        val view = viewHolder.itemView
        view.findViewById<RatioImageView>(R.id.notification_image).clipToOutline =
            true
        // The image URL is built by ImageManager.testUrl from image01, and Glide loads the result
        // into the image clipped just above.
        Glide.with(view.context)
            .load(ImageManager.testUrl(view.context, list[position].image01, ""))
            .into(view.findViewById<RatioImageView>(R.id.notification_image))
        view.findViewById<TextView>(R.id.notification_title).text = list[position].title
        view.findViewById<TextView>(R.id.notification_from).text = list[position].from
        view.findViewById<TextView>(R.id.notification_date).text = list[position].date
        view.findViewById<TextView>(R.id.notification_body).text = list[position].body01
        // A readFlag of "1" hides the marker with INVISIBLE, which keeps its space so the row
        // layout does not shift. Any other value shows the marker.
        view.findViewById<View>(R.id.notification_unread).visibility =
            if (list[position].readFlag == "1") View.INVISIBLE else View.VISIBLE

        // The listener receives the whole NotificationModel for the tapped row.
        view.setOnClickListener { this.listener.onClickItem(list[position]) }
    }
}
