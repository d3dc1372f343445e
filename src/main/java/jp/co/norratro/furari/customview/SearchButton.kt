/*
 * Holds the most recently constructed SearchButton in a companion field. The static show and
 * hidden post visibility changes to that button's Activity on the UI thread. hidden also removes
 * the click listener, so a hidden button keeps no callback. Both calls do nothing when no instance
 * exists or its context is not an Activity.
 */
package jp.co.norratro.furari.customview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 検索ボタン
 */
class SearchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {

        private var searchButton:SearchButton? = null

        fun show(onClick: ()->Unit) = (searchButton?.context as? Activity)?.runOnUiThread {
            searchButton?.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    onClick()
                }
            }
        }
        fun hidden() = (searchButton?.context as? Activity)?.runOnUiThread {
            searchButton?.apply {
                visibility = View.GONE
                setOnClickListener(null)
            }
        }
    }

    init {
        // A later instance replaces the earlier one in the field.
        searchButton = this
    }
}
