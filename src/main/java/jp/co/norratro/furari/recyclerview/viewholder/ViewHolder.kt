package jp.co.norratro.furari.recyclerview.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView holderクラス.
 * @param   [view] 対象のviewです.
 */
class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
