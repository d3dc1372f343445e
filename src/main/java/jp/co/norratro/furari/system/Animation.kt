/*
 * Runs one-shot property animations on a view: a slide down by its own height over 300 ms, or a
 * fade to full transparency over 150 ms. The caller learns that either one has ended through its
 * Listener.
 */
package jp.co.norratro.furari.system

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/** translationy値. */
private const val PROPERTY_TRANSLATION_Y = "translationY"
/** alpha値. */
private const val PROPERTY_ALPHA = "alpha"
/** 下にスライドしながら消えるアニメーションにかける時間. */
private const val DURATION_SLIDE_DOWM: Long = 300
/** 透明度が0になるアニメーションにかける時間. */
private const val DURATION_FADE_OUT_DOWM: Long = 150

class Animation {
    companion object {
        /**
         * 下にスライドしながら消えるアニメーションな処理.
         *
         * @param   [view] アニメーション対象のviewです.
         * @param   [listener] アニメーション中の処理設定インターフェースです.
         */
        fun slideDowm(view: View, listener: Listener) {
            // The end value is the view's height read at call time, so a view that is not yet laid
            // out has height 0 and does not move. The start value is its current translationY.
            val anim = ObjectAnimator.ofFloat(view, PROPERTY_TRANSLATION_Y, view.height.toFloat())
            anim.duration = DURATION_SLIDE_DOWM
            anim.addListener(animatorListener(listener))
            anim.start()
        }

        /**
         * 透明度が0になるアニメーションな処理.
         *
         * @param   [view] アニメーション対象のviewです.
         * @param   [listener] アニメーション中の処理設定インターフェースです.
         */
        fun fadeOut(view: View, listener: Listener) {
            val anim = ObjectAnimator.ofFloat(view, PROPERTY_ALPHA, 0f)
            anim.duration = DURATION_FADE_OUT_DOWM
            anim.addListener(animatorListener(listener))
            anim.start()
        }

        private fun animatorListener(listener: Listener): Animator.AnimatorListener {
            return object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // ObjectAnimator also calls onAnimationEnd after a cancel, so the listener
                    // fires whether the animation finishes or is cancelled. The view is left at
                    // its final translation or alpha.
                    listener.onEndAinmation()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }
        }
    }

    interface Listener {
        fun onEndAinmation()
    }
}
