/*
 * A TabLayout that builds one tab per GroupModel, each tagged with its groupId, and reports
 * selections to a Listener as a position and an id. setup runs on the hosting Activity's UI thread
 * and rebuilds everything in a fixed order: tabs, then tab sizes and margins, then the listener,
 * then the initial selection. Margins are applied by reaching into the tab strip view, so they
 * must be set after the tabs exist.
 */
package jp.co.norratro.furari.customview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout

import jp.co.norratro.furari.system.ImageManager

class GroupBar : TabLayout {

    /**
     * A plain holder for one group; both fields default to empty strings.
     */
    open class GroupModel(var groupId: String = "", var groupName: String = "")

    /**
     * 選択されたタグの位置とIDを受け取るインターフェース
     */
    interface Listener {
        fun onClickItem(selectPosition: Int, groupId: String)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    /**
     * Returns null and does nothing when groupList is null or the context is not an Activity;
     * otherwise the rebuild is posted to the UI thread.
     */
    fun setup(selectPosition: Int, groupId: String, groupList: List<GroupModel>?, listener: Listener): Unit? {
        return groupList?.let { list ->
            (context as? Activity)?.runOnUiThread {
                // Tabs and the listener are rebuilt from scratch each call so repeated setup does
                // not duplicate them, and the old listener stays silent while the tabs are rebuilt.
                clearOnTabSelectedListeners()
                removeAllTabs()
                setupTabs(list)
                setupMargin()
                setupListener(listener)
                setupSelectPosition(selectPosition, groupId, listener)
                visibility = View.VISIBLE
            }
        }
    }

    private fun setupTabs(list: List<GroupModel>) {
        // The order of the list becomes the tab order, and the tag is what later reaches
        // onClickItem as groupId.
        for (i in 0 until list.size) {
            //タグインサート
            val tab = newTab()
            tab.text = list[i].groupName
            tab.tag = list[i].groupId
            addTab(tab)
        }
    }

    /**
     * Every tab is 32 dp tall with 8 dp above and below. The outer sides of the first and last
     * tabs get 8 dp and the inner sides get 4 dp. With a single tab, the first branch wins, so it
     * gets 8 dp left and 4 dp right.
     */
    private fun setupMargin() {
        val scale = context.resources.displayMetrics.density
        val paddingSmall = ImageManager.dp(scale, MARGINS_MINI_VALUE)
        val margiMax = ImageManager.dp(scale, MARGINS_MAX_VALUE)
        val height = ImageManager.dp(scale, TAG_HEIGHT)
        for (i in 0 until tabCount) {
            // Assumes the TabLayout's first child is the strip that holds the tab views, indexed
            // the same way as the tabs.
            val parent = (getChildAt(0) as ViewGroup)
            val tab = parent.getChildAt(i)
            tab.layoutParams.height = height
            val layoutParams = tab.layoutParams as ViewGroup.MarginLayoutParams
            when (i) {
                0 -> {
                    layoutParams.setMargins(margiMax, margiMax, paddingSmall, margiMax)
                }
                (tabCount - 1) -> {
                    layoutParams.setMargins(paddingSmall, margiMax, margiMax, margiMax)
                }
                else -> {
                    layoutParams.setMargins(paddingSmall, margiMax, paddingSmall, margiMax)
                }
            }
            tab.requestLayout()
        }
    }

    private fun setupSelectPosition(selectPosition: Int, groupId: String, listener: Listener) {
        // -1 means no explicit selection. An index past the end makes getTabAt return null and is
        // skipped.
        if (selectPosition != -1) {
            getTabAt(selectPosition)?.select()
        }
        // TabLayout already selects the first tab when it is added, so selecting index 0 again
        // only fires onTabReselected, which is empty. This call reports it by hand, using the
        // groupId argument rather than the tab's tag.
        if (selectPosition == 0) {
            listener.onClickItem(selectPosition, groupId)
        }
    }

    private fun setupListener(listener: Listener) {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                // The tag set in setupTabs is the groupId string, so toString returns it as is.
                listener.onClickItem(tab.position, tab.tag.toString())
            }

            override fun onTabUnselected(tab: Tab?) {
            }

            override fun onTabReselected(tab: Tab?) {
            }
        })
    }
}
