/*
 * Plays a hit or miss roulette GIF once in a dialog with a transparent background, then asks the
 * user to confirm a message before closing. Glide loads the raw clip chosen by flag into the
 * ImageView, and a request listener attaches an end-of-animation callback to the decoded GIF. Two
 * seconds after playback ends, a ConfirmDialog showing message opens as a child fragment. Its OK
 * button clears the image, runs onDismiss and dismisses this dialog.
 */
package jp.co.norratro.furari.dialog

import android.graphics.drawable.Drawable
import android.os.Handler
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.Animation

class RaffleGifDialog(
        // 確認ダイアログでOKをタップした時
        val onDismiss: () -> Unit,
        // TRUE当たり、FALSEはずれ
        private val flag: Boolean,
        // 確認ダイアログのメッセージ
        val message: String
) : FurariDIalog(
        layoutId = R.layout.dialog_raffle_gif,
        anim = R.style.FadeAnimation,
        navigationIconLightFlag = true,
        statusIconLightFlag = true,
        backKeyFlag = true
) {

    override fun onSetup() {
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // When flag is true the hit clip is used, and when it is false the miss clip is used.
        val file = if (flag) R.raw.rulet_hit_short else R.raw.rulet_miss_short
        val fidView: ImageView = requireView().findViewById(R.id.raffle_gif)

        Glide.with(this).load(file).listener(object : RequestListener<Drawable> {

            override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
            ): Boolean {
                // The loop limit and the end callback are attached only when Glide decodes a
                // GifDrawable. Any other Drawable is simply shown, and no confirm dialog follows.
                if (resource is GifDrawable) {
                    // 1回だけ再生し、再生終了の2秒後に確認ダイアログを表示する
                    resource.setLoopCount(1)
                    // Because the loop count is 1, onAnimationEnd fires once, after the single
                    // playback.
                    resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            // A Handler built with no arguments posts to the looper of the calling
                            // thread. The confirm dialog appears 2000 ms after the animation ends.
                            Handler().postDelayed({
                                // The dialog may be dismissed during the two-second wait. Once it
                                // is detached, childFragmentManager can no longer be used, so the
                                // work is skipped.
                                if (!isAdded) return@postDelayed
                                val fragment = ConfirmDialog(
                                        locationDifferentImageShowFlag = false,
                                        bodyText = message,
                                        okButtonText = "OK",
                                        closseButtonText = null,
                                        listener = object : ConfirmDialog.Listener {
                                            override fun onApproval(s: String) {
                                                // The image is cleared first, and onDismiss then
                                                // runs while this dialog is still showing. dismiss()
                                                // comes last.
                                                requireView().findViewById<ImageView>(R.id.raffle_gif).setImageBitmap(null)
                                                onDismiss.invoke()
                                                dismiss()
                                            }
                                        }
                                )
                                // The confirm dialog is attached through childFragmentManager, so
                                // it belongs to this dialog and not to the activity.
                                fragment.show(childFragmentManager, null)
                            }, 2000)
                        }
                    })
                }
                // Returning false lets Glide still deliver the drawable into fidView. Returning
                // true would mark the result as handled, and the view would stay empty.
                return false
            }

            override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
            ): Boolean {
                // Returning false leaves failure handling to Glide's target. No confirm dialog is
                // shown in this case, so only other closing paths remain.
                return false
            }
        }).into(fidView)
    }

    private fun fadeOutAnimation(onSeccess: () -> Unit, onFailure: () -> Unit) {
        activity?.runOnUiThread {

            if (dialog != null) {
                Animation.fadeOut(dialog!!.window!!.decorView, object : Animation.Listener {
                    override fun onEndAinmation() {
                        runCatching { this@RaffleGifDialog.dismiss() }.onSuccess { onSeccess() }.onFailure { onFailure() }
                    }
                })
            }
        }
    }
}
