/*
 * Extends the Material tab bar with a setup step that, on an Activity's UI thread, selects the
 * starting tab, listens for later selections and reports the starting position once. Tab changes
 * reach the caller only through Listener.onClickTab.
 */
package jp.co.norratro.furari.customview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet

class TabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): com.google.android.material.tabs.TabLayout(context, attrs) {

    interface Listener {
        fun onClickTab(selectPosition: Int)
    }

    /**
     * Returns null and does nothing when the context is not an Activity; otherwise the work is
     * queued or run on the UI thread.
     */
    fun setup(selectPosition: Int, listener: Listener): Unit? {

        var activity: Activity? = null

        // ContextがActivityのサブクラスだったら、activityにセットする
        if (context is Activity) { activity = context as Activity }

        return activity?.let {

            it.runOnUiThread {
                // The tab is selected before the listener is added, so this selection is not
                // reported by the listener; the direct call below reports it exactly once.
                getTabAt(selectPosition)?.select()
                setupListener(listener)
                listener.onClickTab(selectPosition)
            }

        }

    }

    private fun setupListener(listener: Listener) {

        // Each call adds another listener, so calling setup twice reports every later tab change
        // twice.
        this.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab?) {
                tab ?: return
                listener.onClickTab(tab.position)
            }

            override fun onTabUnselected(tab: Tab?) {
            }

            override fun onTabReselected(tab: Tab?) {
            }
        })

    }

}
