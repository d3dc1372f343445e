/*
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView, not served on Maven Central): an image
 * view that the user can pinch to zoom. Only what ScaleDialog uses: it is inflated from
 * dialog_scale, takes its image through the ImageView setters, and setOnTouchListener(null)
 * turns the zoom off (the zoom is this view's own touch listener).
 */
package com.github.chrisbanes.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ScaleGestureDetector

import androidx.appcompat.widget.AppCompatImageView

@SuppressLint("ClickableViewAccessibility")
open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var scale = 1f

    /**
     * Pinch zoom only; PhotoView also pans a zoomed image and zooms on double tap.
     */
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zoom between the fitted size and three times that, around the fingers' focus.
            scale = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            pivotX = detector.focusX
            pivotY = detector.focusY
            scaleX = scale
            scaleY = scale
            return true
        }
    })

    init {
        setOnTouchListener { _, event -> scaleDetector.onTouchEvent(event) }
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 3f
    }
}
