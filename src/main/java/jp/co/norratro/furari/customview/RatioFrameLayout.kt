/*
 * Reads one integer attribute from the layout XML to pick a divisor, then sizes the view in
 * onMeasure. The width stays whatever FrameLayout measured, and the height is replaced by the
 * display width divided by that divisor.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import jp.co.norratro.furari.R
import jp.co.norratro.furari.user.Device

/**
 * 画像のヨコに対するタテの比率
 */
class RatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context,attrs) {

    //　アスペクト比
    private var ratio: Double = RATION_STAMP_CARD_IMAGE

    init {

        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout)
        // Values 0 and 2 both give 2.5, and 3 gives 3.7; 1 or any other value leaves the default
        // of 2.5.
        val ratio = typedArray.getInt(R.styleable.RatioFrameLayout_line_size, 0)
        when (ratio) {
            0 -> this.ratio = RATION_STAMP_CARD_IMAGE
            2 -> this.ratio = RATION_STAMP_CARD_IMAGE
            3 -> this.ratio = RATION_STAMP_CARD_IMAGE2

        }
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int,  heightMeasureSpec: Int) {
        // The height comes from the display width, not from this view's width. For example, a
        // 1080-wide display gives 1080 / 2.5 = 432 px, or 1080 / 3.7 = 291 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // ratio に対するheight の比率を計算
        val height:Int = (Device.displayWidht / ratio).toInt()
        // view サイズ変更
        setMeasuredDimension(measuredWidth,height)
    }
}

//スタンプカードイメージ2.5 ビーカー3.7
private const val RATION_STAMP_CARD_IMAGE :Double = 2.5
private const val RATION_STAMP_CARD_IMAGE2 :Double = 3.7
