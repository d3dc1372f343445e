/*
 * Shows a horizontally swiping list of item cards inside a vertical layout. The pager is only
 * built when the context is a FragmentActivity, with one SwipeFragmet page per SwipeModel, and it
 * opens at a chosen index. Each page draws its model's image, name, outline, period, used badge
 * and button. It calls the shared click callback with its index and model, but only when the
 * model's buttonType is "0". A page's index and model survive recreation through the saved bundle,
 * while the callback cannot be saved and is put back by setupPager on fragments the manager
 * already holds.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.SwipeModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.ImageManager

import kotlinx.android.synthetic.main.item_swipe.*

class SwipePagerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): LinearLayout(context, attrs) {

    init {

        this.orientation = VERTICAL
        inflate(context, R.layout.custom_swipe_pager_view, this)

    }


    // If the context is not itself a FragmentActivity, nothing is set up and the pager stays
    // empty; the callback, list and start index are then dropped.
    fun show(onClickUseButton: (posi: Int, model: SwipeModel) -> Unit,
             list: List<SwipeModel>,
             posi: Int
    ) {

        var activity: FragmentActivity? = null

        // ContextがFragmentActivityのサブクラスだったら、activityにセットする
        if (context is FragmentActivity) { activity = context as FragmentActivity }

        activity?.let { it ->

            val pager: ViewPager2 = findViewById(R.id.pager)

            setupPager(pager, onClickUseButton, list, posi, it)

        }

    }

    private fun setupPager(pager: ViewPager2,
                           onClickUseButton: (posi: Int, model: SwipeModel) -> Unit,
                           list: List<SwipeModel>,
                           posi: Int,
                           activity: FragmentActivity
    ) {

        pager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The adapter keeps the list it is given, so the page count and page contents come from
        // this list until a new adapter is set.
        pager.adapter = SwipeAdapter(onClickUseButton, activity, list)
        // Pages that the adapter took back from the pager's saved state were not built by
        // createFragment, so they get the callback here.
        activity.supportFragmentManager.fragments.filterIsInstance<SwipeFragmet>().forEach { it.onClickUseButton = onClickUseButton }

        // Passing false jumps straight to the page without a scroll animation. ViewPager2 clamps
        // an out-of-range posi to the last page, for example posi 7 with 5 items opens page 4, and
        // it ignores the call when the list is empty.
        pager.setCurrentItem(posi, false)

    }


    // Builds a new SwipeFragmet for each position the pager asks for; FragmentStateAdapter owns
    // those fragments and saves and restores their state.
    class SwipeAdapter(private val onClickUseButton: (posi: Int, model: SwipeModel) -> Unit, fragmentActivity: FragmentActivity,
                       private val list: List<SwipeModel>)
        : FragmentStateAdapter(fragmentActivity)
    {

        override fun getItemCount(): Int {
            return list.count()
        }

        /**
         * The pager only asks for positions from 0 to getItemCount() - 1, so list[posi] stays in
         * range while the list is not changed after the adapter is built.
         */
        override fun createFragment(posi: Int): Fragment {

            val fragmet = SwipeFragmet()
            fragmet.set(onClickUseButton, posi, list[posi])

            return fragmet

        }

    }

    // Needs a no-argument constructor so the framework can recreate it; after recreation set() is
    // not called again, so posi and model come back from the saved bundle and the click callback
    // from setupPager.
    class SwipeFragmet(): Fragment(R.layout.item_swipe) {

        /**
         * The default does nothing, so a restored page whose callback was not put back ignores
         * taps instead of failing.
         */
        internal var onClickUseButton: (posi: Int, model: SwipeModel) -> Unit = { _, _ -> }
        private var posi = 0
        private var model = SwipeModel()

        /**
         * On first creation saveData is null and the values from set() are kept; on recreation
         * both fields are read back from what onSaveInstanceState wrote.
         */
        override fun onCreate(saveData: Bundle?) {
            super.onCreate(saveData)

            val m = saveData ?: return

            val manager = BundleManager(m)
            posi = manager.getSwipePosi()
            model = manager.getSwipeModel()

        }


        /**
         * The views from item_swipe exist only from this point, so filling them cannot happen
         * earlier.
         */
        override fun onViewCreated(view: View, saveData: Bundle?) {
            super.onViewCreated(view, saveData)

            setup()

        }

        /**
         * Must be called before the fragment reaches onViewCreated, because setup reads posi and
         * model only once.
         */
        fun set(onClickUseButton: (posi: Int, model: SwipeModel) -> Unit, posi: Int, model: SwipeModel) {

            this.onClickUseButton = onClickUseButton
            this.posi = posi
            this.model = model

        }


        private fun setup(): SwipeModel {

            val model = this.model

            // The image address is built by ImageManager from the model's list image URL and time,
            // and Glide loads it into swipe_image.
            Glide.with(swipe_image.context).load(
                ImageManager.discriminationUrl(context, model.listImageUrl, model.listImageTime)
            ).into(swipe_image)

            // アイテムの名前をセットする
            swipe_name.text = model.name
            // アイテムの说明文をセットする
            swipe_outline.text = model.outline
            // アイテムの期間をセットする
            swipe_period.text = getString(R.string.text96, model.period)

            // Badge and button are set after the text fields, from the same model.
            this.statu()

            return model

        }

        private fun statu(): SwipeModel {

            val model = this.model
            // Writes the model's name and flags to standard output each time the page is drawn.
            println("★" + model.name + ", " + model.usedFlag + ", " + model.glayFlag + ", " + model.buttonType)

            if (model.usedFlag) { // アイテムを使用済ならば
                swipe_badge.visibility = View.VISIBLE // 使用済記号の表示
            } else { // アイテムを未使用ならば
                // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
                // between used and unused items.
                swipe_badge.visibility = View.INVISIBLE // 使用済記号を非表示
            }

            // ボタンの文言をセットする
            swipe_use_button.text = model.buttonText
            // GlayFlagによってボタンの背景を切り替える
            swipe_use_button.background = ContextCompat.getDrawable(swipe_use_button.context,
                if (model.glayFlag) { R.drawable.furari_border36 } else { R.drawable.furari_border37 }
            )

            // The buttonType check runs at tap time, so a button whose type is not "0" still looks
            // tappable but does nothing.
            swipe_use_button.setOnClickListener {
                // ButtonTypeが0の場合のみコールバックを呼ぶ
                if (model.buttonType == "0") {
                    onClickUseButton(posi, this.model)
                }
            }

            return model

        }


        /**
         * Runs before the fragment may be destroyed; writing model and posi here is what lets
         * onCreate rebuild the page without set().
         */
        override fun onSaveInstanceState(savedInstanceState: Bundle) {
            super.onSaveInstanceState(savedInstanceState)

            val manager = BundleManager(savedInstanceState)

            manager.saveSwipeModel(this.model)
            manager.saveSwipePosi(posi)

        }

    }

}
