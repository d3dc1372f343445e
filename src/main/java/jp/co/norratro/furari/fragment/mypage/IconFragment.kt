/*
 * Lets the user choose the app's launcher icon from five tiers and applies the choice. transaction
 * stores the current icon code and the unlocked tier title, then swaps this fragment in. On a
 * fresh view, setupBox builds one IconItem per tier, each followed by a divider, and setupButton
 * wires the confirm button. Tapping an item records its drawable id in select and reveals the
 * button. Pressing the button posts the code from checkIcon, and the response callback calls
 * Icon.change on the UI thread with the component name from iconName.
 */
package jp.co.norratro.furari.fragment.mypage

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.IconItem
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.okhttp.api.PostAppIconRequest
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Icon
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.Transaction

class IconFragment : Fragment(R.layout.fragment_icon) {

    /**
     * Drawable id of the last tapped tier, or 0 before any tap, which checkIcon turns into "0" and
     * iconName into the Regular component.
     */
    private var select: Int = 0
    /**
     * Current icon code in checkIcon's scheme: "0" for regular, then "1" diamond through "4"
     * bronze.
     */
    private var iconStatu: String = "0"
    /**
     * Title of the one tier the user may pick besides REGULAR, compared with the iconList titles
     * in addIconItems.
     */
    private var iconEnable: String = ""

    /**
     * Call this before the fragment is shown, because the fields it sets are read when the view is
     * built. It returns the activity, or returns null and replaces nothing when c is not an
     * AppCompatActivity.
     */
    fun transaction(iconStatu: String, iconEnable: String, c: Context?) = (c as? AppCompatActivity)?.let { activity ->
        this.iconStatu = iconStatu
        this.iconEnable = iconEnable
        Transaction.replace(activity.supportFragmentManager, this, null).let {
            activity
        }
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        b?.let { BundleManager(it) }
    }

    override fun onViewCreated(v: View, b: Bundle?) {
        super.onViewCreated(v, b)
        // Views are built only when there is no saved state, so after recreation from a bundle no
        // items and no button listener are set up.
        b?.let {}
            ?: setupView()
    }

    override fun onSaveInstanceState(b: Bundle) {
        super.onSaveInstanceState(b)
        BundleManager(b)
    }

    private fun setupView() {
        setupBox(this)
        setupButton(this)
    }

    private fun postAppIconRequest(onRespons: () -> Unit, icon: Int) {
        PostAppIconRequest(
            onRespons =  onRespons,
            icon = checkIcon(icon),
            context = context
        )
    }

    /**
     * Each code equals the tier's iconList position plus one, so "2" (gold) lines up with
     * iconList[1]. Unknown ids fall back to the regular code "0".
     */
    private fun checkIcon(icon: Int) =when(icon) {
        R.drawable.image_app_icon_regular -> "0"
        R.drawable.image_app_icon_bronze -> "4"
        R.drawable.image_app_icon_silver -> "3"
        R.drawable.image_app_icon_gold -> "2"
        R.drawable.image_app_icon_diamond -> "1"
        else -> "0"
    }

    //region Companion
    companion object {

        internal fun setupBox(fragment: IconFragment) = fragment
            .requireView()
            .findViewById<LinearLayout>(R.id.icon_box)
            .let { layout1 ->
                val iconList = iconList()
                addIconItems(layout1, fragment, iconList)
                // Regular ("0") has no entry here, so the default backgrounds stay. For "3" the
                // index is 2, which gives the silver drawable and its color.
                if(fragment.iconStatu != "0"){
                    fragment.requireView().findViewById<View>(R.id.icon_view).background = ContextCompat.getDrawable(layout1.context,iconList[fragment.iconStatu.toInt() - 1].first)
                    fragment.requireView().findViewById<FrameLayout>(R.id.icon_view_back).background = ContextCompat.getDrawable(layout1.context,iconList[fragment.iconStatu.toInt() - 1].third)
                }
                layout1
            }

        private fun iconList() = mutableListOf(
            Triple(R.drawable.image_app_icon_diamond, "DIAMOND", R.color.color_app_diamond),
            Triple(R.drawable.image_app_icon_gold, "GOLD", R.color.color_app_gold),
            Triple(R.drawable.image_app_icon_silver, "SILVER", R.color.color_app_silvar),
            Triple(R.drawable.image_app_icon_bronze, "BRONZE", R.color.color_app_bronze),
            Triple(R.drawable.image_app_icon_regular, "REGULAR", R.color.color01)
        )

        /**
         * Divider views fail the IconItem cast and are skipped, so only the items whose title
         * equals s become active and all others inactive.
         */
        private fun setItemsActive(layout1: LinearLayout, s: String) {
            for (i in 0 until layout1.childCount) {
                (layout1.getChildAt(i) as? IconItem)?.also { item ->
                    if (item.title == s)
                        item.active()
                    else
                        item.inactive()
                }
            }
        }

        private fun addIconItems(
            layout1: LinearLayout,
            fragment: IconFragment,
            iconList: MutableList<Triple<Int, String, Int>>
        ) {
            // Each tier adds an item and then a 1dp divider, so the last item is also followed by
            // one.
            for (icon in iconList) {
                IconItem(layout1.context)
                    .apply {
                        // The last setup argument enables the item only when its title is REGULAR
                        // or equals iconEnable. The click lambda activates this item, stores its
                        // drawable in select and shows the confirm button.
                        setup({
                            setItemsActive(layout1, icon.second)
                            fragment.select = icon.first
                            fragment.requireView().findViewById<FrameLayout>(R.id.icon_button).visibility = View.VISIBLE
                        }, icon.first, icon.second, fragment.iconEnable == icon.second || "REGULAR" == icon.second ).also {
                            layout1.addView(this)
                            View(layout1.context)
                                .apply {
                                    layoutParams = LinearLayout
                                        .LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            ImageManager.dp(context, 1)
                                        )
                                    background = ContextCompat.getDrawable(context, R.color.color22)
                                }
                                .also { layout1.addView(it) }
                        }
                    }


            }
        }

        private fun setupButton(fragment: IconFragment) {
            // The progress bar is shown before the request. The callback reaches Icon.change only
            // if the fragment still has an activity when the response arrives.
            fragment.requireView().findViewById<FrameLayout>(R.id.icon_button).setOnClickListener {
                fragment.activity?.also { activity ->
                    ProgressBar.show()
                    fragment.postAppIconRequest(
                        {
                            fragment.activity?.runOnUiThread {
                                // The last argument is true when the chosen tier's code equals the
                                // current iconStatu, for example "0" for both when regular is
                                // kept.
                                Icon.change(
                                    activity.packageManager, activity.packageName, iconName(fragment)
                                    , activity, false, fragment.iconStatu == fragment.checkIcon(fragment.select)
                                )
                            }
                        },
                        fragment.select
                    )
                }
            }
        }

        /**
         * Maps select to a component name. 0 or any unknown id yields the Regular one.
         */
        private fun iconName(fragment: IconFragment) =
            when(fragment.select) {
                R.drawable.image_app_icon_regular -> "jp.co.norratro.furari.Icon.Regular"
                R.drawable.image_app_icon_bronze -> "jp.co.norratro.furari.Icon.Bronze"
                R.drawable.image_app_icon_silver -> "jp.co.norratro.furari.Icon.Silver"
                R.drawable.image_app_icon_gold -> "jp.co.norratro.furari.Icon.Gold"
                R.drawable.image_app_icon_diamond -> "jp.co.norratro.furari.Icon.Diamond"
                else -> "jp.co.norratro.furari.Icon.Regular"
            }
    }
    //endregion
}
