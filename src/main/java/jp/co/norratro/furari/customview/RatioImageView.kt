/*
 * Chooses a divisor from an integer XML attribute in init, or later through setRatio. onMeasure
 * then finds which named constant the divisor equals and sizes the view in that constant's own
 * way. Most cases divide the display width by the divisor, giving a square, a full-width strip, or
 * a height under the measured width. Any divisor that matches no constant falls to the last branch
 * and gives a square.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import jp.co.norratro.furari.R
import jp.co.norratro.furari.user.Device

/**
 * 画像のヨコに対するタテの比率
 */
class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context,attrs) {

    //　アスペクト比
    private var ratio:Double = 7.5
    init {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView)
        // Values 5, 8 and anything above 15 have no case and keep the default.
        val ratio = typedArray.getInt(R.styleable.RatioImageView_ratio, 0)
        when (ratio) {
            0 -> this.ratio = RATION_NOTIFICATION_LIST_IMAGE
            1 -> this.ratio = RATION_FETURE_IMAGE
            2 -> this.ratio = RATION_RALLY_LIST_IMAGE
            3 -> this.ratio = RATION_DETAIL_IMAGE
            4 -> this.ratio = RATION_DETAIL_BENEFITS_IMAGE
            6 -> this.ratio = RATION_STAMP_CARD_IMAGE
            7 -> this.ratio = RATION_CHECKPOINT_DETAIL_IMAGE
            9 -> this.ratio = RATION_MAP_IMAGE
            10 -> this.ratio = RATION_CHECKPOINT_DISTANCE_IMAGE
            11 -> this.ratio = RATION_MAP_DETAIL_IMAGE
            12 -> this.ratio = RATION_RALLY_DETAIL_BENEFIT_LIST_IMAGE
            13 -> this.ratio = BENEFIT_POPUP
            14 -> this.ratio = RALLY_LIST_PARTICIPATED
            15 -> this.ratio = RATION_STAMP_CARD_IMAGE2

        }
        typedArray.recycle()
    }
    /**
     * Only stores the new divisor; nothing here asks for a new layout, so the value applies at the
     * next measure pass.
     */
    fun setRatio(radio: Double){
        this.ratio = radio
    }
    override fun onMeasure(widthMeasureSpec: Int,  heightMeasureSpec: Int) {
        // Runs first so that measuredWidth and measuredHeight exist for the branches that keep
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // ratio に対するheight の比率を計算
        val height:Int = (Device.displayHeight / ratio).toInt()
        // view サイズ変更
        if(ratio == BENEFIT_POPUP){
            setMeasuredDimension(widthMeasureSpec,height)
        }else if(ratio == RALLY_LIST_PARTICIPATED){
            // The participated-list divisor of 2.0 works on the display width: 1080 / 2.0 = 540 px
            // tall.
            val  height2:Int = (Device.displayWidht / ratio).toInt()
            setMeasuredDimension(widthMeasureSpec,height2)
        }else if(ratio == RATION_FETURE_IMAGE){
            // The feature image takes the full display width and a height of display height / 3.5,
            // for example 1920 / 3.5 = 548 px.
            val height =(Device.displayHeight / ratio).toInt()
            val width = (Device.displayWidht).toInt()
            setMeasuredDimension(width ,height)
        }else if(ratio == RATION_RALLY_LIST_IMAGE){
            // This gives a square of display width / 4.0, for example 270 × 270 on a 1080 display.
            val width = (Device.displayWidht / ratio).toInt()
            val height = (Device.displayWidht / ratio).toInt()
            setMeasuredDimension(width,height)
        }else if(ratio == RATION_DETAIL_IMAGE){
            // The banner height is 1080 / 1.75 = 617 px; the benefit card below uses 1080 / 1.9 =
            // 568 px.
            val height :Int = (Device.displayWidht / ratio).toInt()
            setMeasuredDimension(widthMeasureSpec,height)
        }else if(ratio == RATION_DETAIL_BENEFITS_IMAGE){
            val height :Int = (Device.displayWidht / ratio).toInt()
            setMeasuredDimension(widthMeasureSpec,height)
        }else if(ratio == RATION_STAMP_CARD_IMAGE || ratio == RATION_STAMP_CARD_IMAGE2){
            // Both stamp-card divisors keep the measured width, as RatioFrameLayout does.
            val height:Int = (Device.displayWidht / ratio).toInt()
            setMeasuredDimension(measuredWidth,height)
        }else if(ratio == RATION_CHECKPOINT_DETAIL_IMAGE){
            // Divides by the constant directly, which equals ratio inside this branch: 1080 / 2.75
            // = 392 px.
            val height: Double = (Device.displayWidht / RATION_CHECKPOINT_DETAIL_IMAGE)
            setMeasuredDimension(measuredWidth, height.toInt())
        }else if(ratio == RATION_MAP_IMAGE) {
            // Squares again: 1080 / 6.0 = 180 for the map, 1080 / 4.2 = 257 for checkpoint
            // distance, and 1080 / 2.8 = 385 for the benefit list.
            val width = (Device.displayWidht / ratio).toInt()
            val height = (Device.displayWidht / ratio).toInt()
            setMeasuredDimension(width ,height)
        }else if(ratio == RATION_CHECKPOINT_DISTANCE_IMAGE) {
            val width = (Device.displayWidht / ratio).toInt()
            val height = (Device.displayWidht / ratio).toInt()
            setMeasuredDimension(width ,height)
        }else if(ratio == RATION_MAP_DETAIL_IMAGE){
            // 1080 / 3.75 = 288 px tall, with the measured width kept.
            val height:Double = (Device.displayWidht / RATION_MAP_DETAIL_IMAGE)
            setMeasuredDimension(measuredWidth, height.toInt())
        }else if(ratio == RATION_RALLY_DETAIL_BENEFIT_LIST_IMAGE) {
            val width = (Device.displayWidht / ratio).toInt()
            val height = (Device.displayWidht / ratio).toInt()
            setMeasuredDimension(width ,height)
        }else if(ratio == RATION_NOTIFICATION_LIST_IMAGE){
            // The height is only capped, never grown. A width of 100 with a height of 300 becomes
            // 200, while a height of 150 keeps super's result.
            if (measuredWidth * 2 <= measuredHeight) {
                setMeasuredDimension(measuredWidth, measuredWidth * 2)
            }
        }else{
            // Reached only by a setRatio value equal to none of the constants; for example, 3.0 on
            // a 1080 display gives 360 × 360.
            val width = (Device.displayWidht / ratio).toInt()
            val height = (Device.displayWidht / ratio).toInt()
            setMeasuredDimension(width ,height)
        }
    }
}

//スタンプカードイメージ2.5 ビーカー3.7
private const val RATION_STAMP_CARD_IMAGE :Double = 2.5
/**
 * Every divisor below is distinct. This matters because onMeasure tells the cases apart by value,
 * so two equal constants would make the later branch unreachable.
 */
private const val RATION_STAMP_CARD_IMAGE2 :Double = 3.7
//　追っかけれたチェックポイント
private const val RATION_CHECKPOINT_DETAIL_IMAGE: Double = 2.75
//　マップのポップアップ
private const val RATION_MAP_DETAIL_IMAGE: Double = 3.75
//お知らせ
private const val RATION_NOTIFICATION_LIST_IMAGE : Double = 7.5
//フューチャー画像
private const val RATION_FETURE_IMAGE:Double = 3.5
//ラリー一覧カードイメージ
private const val RATION_RALLY_LIST_IMAGE:Double = 4.0
//バナー画像
private const val RATION_DETAIL_IMAGE:Double = 1.75
//特典カードイメージ
private const val RATION_DETAIL_BENEFITS_IMAGE:Double = 1.9
//マップカード画像
private const val RATION_MAP_IMAGE : Double = 6.0
//リワード詳細画像
private const val RATION_RALLY_DETAIL_BENEFIT_LIST_IMAGE : Double = 2.8
//popup
private const val BENEFIT_POPUP :Double = 4.5
// 参加済みラリー一覧
private const val RALLY_LIST_PARTICIPATED :Double = 2.0
//　ポップアップのチェックポイント
private const val RATION_CHECKPOINT_DISTANCE_IMAGE : Double = 4.2
