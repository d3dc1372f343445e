package jp.co.norratro.furari.views

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.github.chrisbanes.photoview.PhotoView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.IconItem
import jp.co.norratro.furari.customview.RankingHistoryItem
import jp.co.norratro.furari.customview.RankingItem
import jp.co.norratro.furari.customview.RankingRegulationItem
import jp.co.norratro.furari.recyclerview.model.RankingModel

import kotlinx.android.synthetic.main.dialog_furari_point_friend.view.friend_code
import kotlinx.android.synthetic.main.custom_image_sheet_view.view.image_sheet_left

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The layouts of the dialogs, custom views and list rows inflate, and the views the code looks up
 * are there with the types it casts to.
 */
@RunWith(RobolectricTestRunner::class)
class ViewsLayoutTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
    }

    private fun inflate(layout: Int): View = LayoutInflater.from(activity).inflate(layout, FrameLayout(activity), false)

    @Test
    fun plainLayoutsInflate() {
        listOf(
            R.layout.dialog_benefit, R.layout.dialog_benefits, R.layout.dialog_confirm, R.layout.dialog_confirm_bottom,
            R.layout.dialog_coupon, R.layout.dialog_furari_point_benefit, R.layout.dialog_furari_point_enquete,
            R.layout.dialog_furari_point_friend, R.layout.dialog_loading, R.layout.dialog_notification,
            R.layout.dialog_privacy_policy, R.layout.dialog_raffle_gif, R.layout.dialog_ranking, R.layout.dialog_registration,
            R.layout.dialog_scale, R.layout.dialog_select_checkpoint, R.layout.dialog_slot, R.layout.dialog_terms,
            R.layout.dialog_terms_my_number_card, R.layout.custom_furari_point_item, R.layout.custom_furari_point_history_item,
            R.layout.custom_icon_item, R.layout.custom_progress_bar, R.layout.custom_review, R.layout.custom_swipe_pager_view,
            R.layout.item_swipe, R.layout.custom_image_sheet_view, R.layout.custom_image_sheet_view2, R.layout.item_ranking,
            R.layout.item_furari_point, R.layout.item_benefits, R.layout.item_benefits_rally_name, R.layout.item_checkpoint,
            R.layout.item_checkpoint_distance, R.layout.item_feature, R.layout.item_history_card, R.layout.item_notification3,
            R.layout.item_participation_history, R.layout.item_push_notificaiton_setting, R.layout.item_raffle,
            R.layout.item_rally_detail_benefits, R.layout.item_rally_released, R.layout.item_rally_participated,
            R.layout.item_stamp_card_count, R.layout.item_stamp_card, R.layout.item_stamp_card2, R.layout.item_point_card,
            R.layout.item_point_card2, R.layout.item_registration, R.layout.dialog_qr_code_reader, R.layout.dialog_camera, R.layout.dialog_explanation, R.layout.custom_imprint_view
        ).forEach { assertNotNull(inflate(it)) }
        assertSame(PhotoView::class.java, inflate(R.layout.dialog_scale).findViewById<View>(R.id.scale_image).javaClass)
    }

    @Test
    fun syntheticAccessorsFindTheViews() {
        val friend = inflate(R.layout.dialog_furari_point_friend)
        assertSame(friend.findViewById<TextView>(R.id.friend_code), friend.friend_code)
        val sheet = inflate(R.layout.custom_image_sheet_view)
        assertSame(sheet.findViewById<ImageView>(R.id.image_sheet_left), sheet.image_sheet_left)
    }

    @Test
    fun rankingRowsShowTheModel() {
        val ranking = RankingItem(activity).apply { setup(RankingModel(R.color.color20, "1", "ゴールド", "name", "12-3.4km")) }
        assertEquals("1", ranking.findViewById<TextView>(R.id.ranking_number).text.toString())
        assertEquals("name", ranking.findViewById<TextView>(R.id.ranking_name).text.toString())
        assertEquals("12-3.4km", ranking.findViewById<TextView>(R.id.ranking_data).text.toString())

        val rule = RankingRegulationItem(activity).apply { setup(RankingModel(statu = "シルバー", point = "30", travel = "Silver")) }
        assertEquals("Silver", rule.findViewById<TextView>(R.id.ranking_regulation_rank).text.toString())
        assertEquals("30", rule.findViewById<TextView>(R.id.ranking_regulation_number).text.toString())

        val history = RankingHistoryItem(activity).apply { setup(RankingModel(number = "5", score = "8-1km", day = "2024/01")) }
        assertEquals("2024/01", history.findViewById<TextView>(R.id.ranking_history_day).text.toString())
        assertEquals("5", history.findViewById<TextView>(R.id.ranking_history_rank).text.toString())
    }

    @Test
    fun iconItemTitleIsTheShownName() {
        val item = IconItem(activity).apply { setup({}, R.drawable.image_rank_user_gold, "Gold", true) }
        assertEquals("Gold", item.title.toString())
    }

    @Test
    fun photoViewZoomStopsWithoutItsTouchListener() {
        val photo = PhotoView(activity)
        photo.layout(0, 0, 400, 400)
        // A second finger spreading out zooms in.
        val t = 0L
        fun event(action: Int, xs: FloatArray) = MotionEvent.obtain(t, t, action, xs.size,
            IntArray(xs.size) { it }, Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 200f } },
            0, 1f, 1f, 0, 0, 0, 0)
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, floatArrayOf(150f)))
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), floatArrayOf(150f, 250f)))
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, floatArrayOf(100f, 300f)))
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, floatArrayOf(50f, 350f)))
        assertTrue(photo.scaleX > 1f)
        photo.setOnTouchListener(null)
        val zoomed = photo.scaleX
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, floatArrayOf(0f, 400f)))
        assertEquals(zoomed, photo.scaleX)
    }
}
