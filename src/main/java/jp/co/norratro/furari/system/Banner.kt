/*
 * Builds ad banners from triples of image path, link and position, and inserts them into a rally
 * detail or checkpoint detail screen. isShow skips entries whose image path or position is empty.
 * For each remaining entry it creates a ConstraintLayout holding a 3:1 image, sets its padding,
 * and inserts the layout below the anchor view for its position in the screen's main LinearLayout.
 * A running count of placed banners that share a position sets both the insert offset and some
 * paddings, so banners at the same position stack in list order. Nothing happens if the fragment
 * has no activity or no view.
 */
package jp.co.norratro.furari.system

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R

/** バナーの表示位置. */
private const val BANNER_POSI_BUTTON_TOP = "button_top"
/** バナーの表示位置. */
private const val BANNER_POSI_BUTTON_BOTTOM = "button_bottom"
/** バナーの表示位置. */
private const val BANNER_POSI_DESCRIPTION_TOP = "description_top"
/** バナーの表示位置. */
private const val BANNER_POSI_DESCRIPTION_BOTTOM = "description_bottom"
/** バナーの表示位置. */
private const val BANNER_POSI_REMARKS_TOP = "remarks_top"
/** バナーの表示位置. */
private const val BANNER_POSI_REMARKS_BOTTOM = "remarks_bottom"
/** ラリー詳細画面のクラス名. */
private const val BANNER_CLASS_RALLY_DETAIL = "RallyDetailFragment"

class Banner {
    companion object {
        /**
         * 画面の広告作成.
         *
         * @param   [bannerList] バナーの情報です.
         * @param   [fragment] 対象画面のFragmentです.
         */
        fun isShow(bannerList: List<Triple<String, String, String>>, fragment: Fragment) = fragment.activity?.let { activity ->
            fragment.view?.let { view ->
                val dupLList = mutableListOf("", "", "")

                // dupLList has three slots and keeps each placed entry's position at its list
                // index. dup counts how many placed entries so far, this one included, share this
                // position. For example, positions description_top, description_top, remarks_top
                // give dup 1, 2, 1.
                for (i in bannerList.indices) {
                    /* 空でなかったら */
                    if (bannerList[i].first.isNotEmpty() && bannerList[i].third.isNotEmpty()) {
                        dupLList[i] = bannerList[i].third
                        val dup =  dupLList.count { it == bannerList[i].third }

                        /* レイアウト生成 */
                        val layout = createLayout(activity)

                        /* イメージ生成 */
                        val image = createImage(activity, bannerList[i])

                        /* バナー追加 */
                        addBanner(layout, image)

                        // The screen is chosen by the fragment's simple class name.
                        // RallyDetailFragment uses the rally detail ids, and any other fragment
                        // uses the checkpoint detail ids.
                        if (fragment.javaClass.simpleName == BANNER_CLASS_RALLY_DETAIL) {
                            /* Fragmentごと、position毎にレイアウト追加 */
                            view.isRallyDetailPosi(layout, bannerList[i].third, dup) }
                        else {
                            /* Fragmentごと、position毎にレイアウト追加 */
                            view.isCheckpointDetailPosi(layout, bannerList[i].third, dup)
                        }
                    }
                }

            }
        }

        /**
         * バナーを置くレイアウトです.
         *
         * @param   [activity] 対象Activity.
         */
        private fun createLayout(activity: FragmentActivity) = ConstraintLayout(activity).apply {
            // Full width with wrap-content height, so the layout's height comes from the image's
            // ratio plus the padding.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * バナー画像です.
         *
         * @param   [activity] 対象Activity.
         */
        private fun createImage(activity: FragmentActivity, banner: Triple<String, String, String>) = ImageView(activity).apply {
            // A generated id is needed because ConstraintSet addresses views by id in addBanner.
            id = View.generateViewId()
            // A size of 0 by 0 means match constraints in ConstraintLayout, so addBanner's
            // constraints and ratio decide the image's size.
            layoutParams = ViewGroup.LayoutParams(0, 0)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The image URL is the url_lead string followed by the triple's first element.
            Glide.with(activity).load(activity.getString(R.string.url_lead) + banner.first).into(this)

            // Only entries with a non-empty link are clickable, and a tap passes the link to
            // Transaction.web.
            if (banner.second.isNotEmpty()) {
                setOnClickListener {
                    Transaction.web(activity, banner.second)
                }
            }
        }

        /**
         * バナーの追加です.
         *
         * @param   [layout] バナーを置くlayoutです.
         * @param   [image] バナーのimageiViewです.
         */
        private fun addBanner(layout: ConstraintLayout, image: ImageView) {
            /* バナー追加 */
            layout.addView(image)

            ConstraintSet().apply {
                // clone must run after addView so the set includes the image. applyTo then writes
                // the edited constraints back to the layout.
                this.clone(layout)
                connect(image.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(image.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                // Width stretches between the parent's left and right edges, and height follows
                // width at 3:1. For example, a banner 900 px wide is 300 px tall.
                setDimensionRatio(image.id, "3:1")
                applyTo(layout)
            }
        }

        /**
         * フラグメントから設定すべき場所です.
         *
         * @param   [posi] 広告を表示するpositionです.
         * @param   [view] 追加するViewの場所です.
         */
        private fun rallyDetailPosition(posi: String, view: View) = when(posi) {
            /* 上 */
            BANNER_POSI_BUTTON_TOP -> view.findViewById<TextView>(R.id.rally_detail_peliod)
            /* 下 */
            BANNER_POSI_BUTTON_BOTTOM -> view.findViewById<LinearLayout>(R.id.rally_detail_button_layout)

            /* 上 */
            BANNER_POSI_DESCRIPTION_TOP -> view.findViewById<LinearLayout>(R.id.rally_detail_area_layout)
            /* 下 */
            BANNER_POSI_DESCRIPTION_BOTTOM -> view.findViewById<LinearLayout>(R.id.rally_detail_description_layout)

            /* 上 */
            BANNER_POSI_REMARKS_TOP -> view.findViewById<LinearLayout>(R.id.rally_detail_url_layout)
            /* 下 */
            else -> view.findViewById<LinearLayout>(R.id.rally_detail_remarks_layout)
        }

        /**
         * 広告が見やすくするように余白調整です.
         *
         * @param   [layout] 追加するViewの場所です.
         * @param   [posi] 広告を表示するpositionです.
         * @param   [dup] 広告の重複判定です.
         */
        private fun rallyDetailPadding(layout: ConstraintLayout, posi: String, dup: Int) {
            /* 上部のpadding */
            var top = 16
            // Every rally detail banner gets 16 top, 16 sides and 0 bottom, except the first
            // banner at button_bottom, which gets 2 top. All values pass through ImageManager.dp.
            if (posi == BANNER_POSI_BUTTON_BOTTOM && dup == 1) top = 2

            /* 左右のpadding */
            val side = 16

            /* paddingの適応 */
            layout.setPadding(ImageManager.dp(layout.context, side), ImageManager.dp(layout.context, top), ImageManager.dp(layout.context, side), 0)
        }

        /**
         * フラグメントの広告表示決定です.
         *
         * @param   [layout] addViewするlayoutです.
         * @param   [posi] 広告を表示するpositionです.
         * @param   [dup] 広告の重複判定です.
         */
        private fun View.isRallyDetailPosi(layout: ConstraintLayout, posi: String, dup: Int) {
            /* 余白の設定 */
            rallyDetailPadding(layout, posi, dup)

            /* position判定 */
            val index = findViewById<LinearLayout>(R.id.rally_detail_layout).run {
                // indexOfChild gives the anchor's slot in rally_detail_layout, and dup steps past
                // banners already placed there. With the anchor at 4, the first banner goes to 5
                // and the second to 6, below the first. A position outside the five named ones
                // falls back to the remarks layout anchor.
                indexOfChild(rallyDetailPosition(posi, this@isRallyDetailPosi)) + dup
            }

            /* position判定を元にView追加 */
            findViewById<LinearLayout>(R.id.rally_detail_layout).addView(layout, index)
        }

        /**
         * 広告が見やすくするように余白調整です.
         *
         * @param   [layout] 追加するViewの場所です.
         * @param   [posi] 広告を表示するpositionです.
         * @param   [dup] 広告の重複判定です.
         */
        private fun checkpointDetailPadding(layout: ConstraintLayout, posi: String, dup: Int) {
            /* 上部のpadding */
            var top = 16
            // Checks run in order and the first hit wins. description_top with dup 1 gives 8,
            // description_top with dup 2 gives 0, remarks_top with dup 1 gives 20, any position
            // with dup 3 gives 0, and all other cases give 16.
            if (posi == BANNER_POSI_DESCRIPTION_TOP && dup == 1) top = 8 /* 1つ目二重一番上 */
            else if(posi == BANNER_POSI_DESCRIPTION_TOP && dup == 2) top = 0 /* 1つ目下二重 */
            else if (posi == BANNER_POSI_REMARKS_TOP && dup == 1) top = 20 /* 2つ目 */
            else if (dup == 3) top = 0 /* 3つ目 */

            /* 下部のpadding */
            var bottom = 0
            // Only description_top banners get 16 bottom padding. Sides are 16, and all values
            // pass through ImageManager.dp.
            if (posi == BANNER_POSI_DESCRIPTION_TOP) bottom = 16

            /* 左右のpadding */
            val side = 16

            /* paddingの適応 */
            layout.setPadding(ImageManager.dp(layout.context, side), ImageManager.dp(layout.context, top), ImageManager.dp(layout.context, side), ImageManager.dp(layout.context, bottom))
        }

        /**
         * フラグメントから設定すべき場所です.
         *
         * @param   [posi] 広告を表示するpositionです.
         * @param   [view] 追加するViewの場所です.
         */
        private fun checkpointDetailPosition(posi: String, view: View) = when(posi) {
            /* 上 */
            BANNER_POSI_DESCRIPTION_TOP -> view.findViewById<TextView>(R.id.checkpoint_detil_name)
            /* 下 */
            BANNER_POSI_DESCRIPTION_BOTTOM -> view.findViewById<TextView>(R.id.checkpoint_detail_description)

            /* 上 */
            BANNER_POSI_REMARKS_TOP -> view.findViewById<LinearLayout>(R.id.checkpoint_detail_add_bottom_layout)
            /* 下 */
            else -> view.findViewById<LinearLayout>(R.id.checkpoint_detail_remarks_layout)
        }

        /**
         * フラグメントの広告表示決定です.
         *
         * @param   [layout] addViewするlayoutです.
         * @param   [posi] 広告を表示するpositionです.
         * @param   [dup] 広告の重複判定です.
         */
        private fun View.isCheckpointDetailPosi(layout: ConstraintLayout, posi: String, dup: Int) {
            /* 余白の設定 */
            checkpointDetailPadding(layout, posi, dup)

            /* position判定 */
            val index = findViewById<LinearLayout>(R.id.checkpoint_detail_layout).run {
                // Uses the same offset rule as the rally screen, within checkpoint_detail_layout.
                // Unmatched positions, including both button ones, anchor at the remarks layout.
                indexOfChild(checkpointDetailPosition(posi, this@isCheckpointDetailPosi)) + dup
            }

            /* position判定を元にView追加 */
            findViewById<LinearLayout>(R.id.checkpoint_detail_layout).addView(layout, index)
        }
    }
}
