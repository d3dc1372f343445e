/*
 * A vertical list row that shows one FurariPointListModel in one of three forms. setup writes the
 * body text, then bindButtonType picks a form from typeButton: an answer button, a use button, or
 * a date and point history line. The answer and use buttons hand the model's url to the optional
 * click callback. Each form sets only the visibilities it needs, so views it does not touch keep
 * whatever state they already had.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import jp.co.norratro.furari.R
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel
import jp.co.norratro.furari.system.ImageManager

class FurariPointItem : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.custom_furari_point_item, this)
        orientation = VERTICAL
    }

    /**
     * Answer form: the body is bold, the date sits at the top, and the badge and answer button are
     * shown. The status label comes from text399. setup passes the same model as data and data2,
     * so the click reports that model's url.
     */
    private fun bindAnswer(item: FurariPointItem, data: FurariPointListModel, onClick:((String)->Unit)?,data2:FurariPointListModel) {
        item.findViewById<TextView>(R.id.furari_point_item_body).typeface = Typeface.DEFAULT_BOLD
        item.findViewById<TextView>(R.id.furari_point_item_day).visibility = View.VISIBLE
        item.findViewById<TextView>(R.id.furari_point_item_day_bottom).visibility = View.GONE
        item.findViewById<TextView>(R.id.furari_point_item_badge).visibility = View.VISIBLE
        item.findViewById<LinearLayout>(R.id.furari_point_item_button_answer).visibility = View.VISIBLE
        item.findViewById<TextView>(R.id.furari_point_item_day).text = data.day
        item.findViewById<TextView>(R.id.furari_point_item_answer_statu).text = item.context.getString(R.string.text399)
        item.findViewById<LinearLayout>(R.id.furari_point_item_button_answer).setOnClickListener{answerClick(onClick,data2,it)}
    }

    /**
     * When no callback was given, the click is ignored.
     */
    private fun answerClick(onClick:((String)->Unit)?,data:FurariPointListModel,view: View) {
        onClick?.let{
            it(data.url)
        }
    }

    /**
     * Padding is 40 dp on the sides and 8 dp at the top and bottom, both converted with
     * ImageManager.dp.
     */
    private fun applyUsePadding(item: FurariPointItem) {
        val padHeight = ImageManager.dp(item.context, 8)
        val padwidth = ImageManager.dp(item.context, 40)
        item.findViewById<TextView>(R.id.furari_point_item_button_use).setPadding(padwidth, padHeight, padwidth, padHeight)
    }

    /**
     * Use form: the date moves to the bottom line, formatted through text96. typeButton 2 gives
     * the active style (text415 label, furari_border03, color01 text). Type 3 gives the used style
     * (the literal 使用済 label, furari_border14, white text).
     */
    private fun bindUse(data: FurariPointListModel, item: FurariPointItem, onClick:((String)->Unit)?,data2:FurariPointListModel) {
        // Only 2 counts as usable here; bindButtonType sends just 2 and 3 to this method, so 3
        // always gets the used style.
        val isApplyFlag = (data.typeButton == 2)
        item.findViewById<TextView>(R.id.furari_point_item_body).typeface = Typeface.DEFAULT_BOLD
        item.findViewById<TextView>(R.id.furari_point_item_day).visibility = View.GONE
        item.findViewById<TextView>(R.id.furari_point_item_day_bottom).visibility = View.VISIBLE
        item.findViewById<TextView>(R.id.furari_point_item_button_use).visibility = View.VISIBLE
        item.findViewById<TextView>(R.id.furari_point_item_day_bottom).text = item.context.getString(R.string.text96, data.day)
        item.findViewById<TextView>(R.id.furari_point_item_button_use).text = if (isApplyFlag) {
            item.context.getString(R.string.text415)
        } else {
            "使用済"
        }
        item.findViewById<TextView>(R.id.furari_point_item_button_use).setBackgroundResource(if (isApplyFlag) {
            R.drawable.furari_border03
        } else {
            R.drawable.furari_border14
        })
        item.findViewById<TextView>(R.id.furari_point_item_button_use).setTextColor(ContextCompat.getColor(item.context, if (isApplyFlag) {
            R.color.color01
        } else {
            android.R.color.white
        }))
        // Padding is set after setBackgroundResource because Android can replace a view's padding
        // with the new drawable's padding, which would undo the 40 by 8 dp spacing.
        applyUsePadding(item)
        item.findViewById<TextView>(R.id.furari_point_item_button_use).setOnClickListener{useClick(onClick,data2,it)}
    }

    private fun useClick(onClick:((String)->Unit)?,data:FurariPointListModel,view: View) {
        onClick?.let{
            it(data.url)
        }
    }

    /**
     * History form: the top date and the point text are shown, and the body typeface is left as
     * the layout defines it.
     */
    private fun bindHistory(item: FurariPointItem, data:FurariPointListModel) {
        item.findViewById<TextView>(R.id.furari_point_item_day).visibility = View.VISIBLE
        item.findViewById<TextView>(R.id.furari_point_item_day_bottom).visibility = View.GONE
        item.findViewById<TextView>(R.id.furari_point_item_point).visibility = View.VISIBLE
        item.findViewById<TextView>(R.id.furari_point_item_day).text = data.day
        item.findViewById<TextView>(R.id.furari_point_item_point).text = data.point
    }

    private fun bindButtonType(data: FurariPointListModel, item: FurariPointItem, onClick:((String)->Unit)?,data2:FurariPointListModel) {
        // For example, typeButton 0 gives the answer form, 2 or 3 the use form, and any other
        // value, such as 1 or -1, the history form.
        when (data.typeButton) {
            2, 3 -> {
                bindUse(data, item, onClick,data2)
            }
            0 -> {
                bindAnswer(item, data, onClick,data2)
            }
            else -> {
                bindHistory(item, data)
            }
        }
    }

    fun setup(onClick:((String)->Unit)?,data:FurariPointListModel): FurariPointListModel {
        findViewById<TextView>(R.id.furari_point_item_body).text = data.body
        bindButtonType(data, this, onClick,data)
        return data
    }
}
