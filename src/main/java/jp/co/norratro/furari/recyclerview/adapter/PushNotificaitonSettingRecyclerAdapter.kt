/*
 * Lists rallies by name, each with a switch that turns push notifications on or off. Binding sets
 * the switch from whether the item's pushNotificationFlag is "on". A tap writes "on" or "off" back
 * into that list item and then reports the rally ID and the new flag to the Listener.
 */
package jp.co.norratro.furari.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.PushNotificaitonSettingModel
import jp.co.norratro.furari.recyclerview.viewholder.ViewHolder

/**
 * list is a public var of mutable items, and the toggle edits them in place.
 */
class PushNotificaitonSettingRecyclerAdapter(
    var list: MutableList<PushNotificaitonSettingModel>,
    private val listener: Listener
) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_push_notificaiton_setting, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val view = viewHolder.itemView
        setupView(view, position)
    }

    private fun setupView(view: View, position: Int): View {
        val pushNotificationSettingName: TextView = view.findViewById(R.id.push_notification_setting_name)
        pushNotificationSettingName.text = list[position].rallyName
        setupToggle(view, position)
        return view
    }

    private fun setupToggle(view: View, position: Int): SwitchCompat {
        val pushNotificationSettingToggle: SwitchCompat = view.findViewById(R.id.push_notification_setting_toggle)
        // Any flag other than "on" shows the switch as off.
        pushNotificationSettingToggle.isChecked = list[position].pushNotificationFlag == "on"
        // The handler runs after the switch has toggled itself, so isChecked already holds the new
        // state. It uses the position captured at bind time.
        pushNotificationSettingToggle.setOnClickListener {
            list[position].pushNotificationFlag = when(pushNotificationSettingToggle.isChecked) {
                true -> "on"
                else -> "off"
            }
            listener.onClickToggle(list[position].rallyId, list[position].pushNotificationFlag)
        }
        return pushNotificationSettingToggle
    }

    interface Listener {
        fun onClickToggle(rallyId: String, pushNotificationFlag: String)
    }
}
