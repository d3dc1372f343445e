/*
 * A ScrollView that ignores the size its parent offers and always measures itself from the device
 * display width.
 */
package jp.co.norratro.furari.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

import jp.co.norratro.furari.user.Device

class DialogScrollView : ScrollView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The normal measure pass runs first, then its result is replaced: width is
        // Device.displayWidht / 1.25 and height is the full value, so 1080 gives 864 by 1080.
        setMeasuredDimension((Device.displayWidht / 1.25).toInt(), (Device.displayWidht / 1.0).toInt())
    }
}
