/*
 * Plays a one-shot slot animation and chooses the win or lose GIF from flagSlot, then reacts after
 * a short pause. When the win animation ends, a ConfirmDialog showing message opens as a child
 * dialog. Approving it fades this dialog out, dismisses it and then runs onTrueSlot. When the lose
 * animation ends, the dialog simply dismisses. fadeOut is the shared exit path: it animates the
 * window's decor view and then reports whether the dismiss succeeded.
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

/**
 * onTrueSlot runs only after the user approves the confirm dialog and this dialog has been
 * dismissed, and message is the confirm dialog's text.
 */
class SlotDialog (val onTrueSlot : ()->Unit, val flagSlot : Boolean, val message : String) : FurariDIalog(R.layout.dialog_slot, R.style.FadeAnimation, true, true)
{

    override fun onSetup()
    {
        // Both branches load a raw GIF resource into the slot image with Glide. Only the resource
        // differs, and the same end-of-animation handling is attached to each branch.
        when (flagSlot)
        {
            true-> Glide.with(this).load(R.raw.furari_point_slot_true).listener(object: RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean
                {
                    // Returning false leaves failure handling to Glide, and nothing in this dialog
                    // is scheduled after a failed load, so no follow-up dialog or dismiss happens.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Only a GifDrawable gets the animation callback, so any other drawable is
                    // still shown but nothing follows its display.
                    val drawable = resource as? GifDrawable
                    if (drawable != null)
                    {
                        val dialog = this@SlotDialog
                        // A loop count of 1 makes the GIF play once, so onAnimationEnd fires after
                        // that single play.
                        drawable.setLoopCount(1)
                        drawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                val handler = Handler()
                                // Waits 2000 ms after the animation ends, so the last frame stays
                                // on screen before the confirm dialog appears or the dialog
                                // dismisses.
                                handler.postDelayed({
                                    try {
                                        if (flagSlot)
                                        {
                                            // Shown on childFragmentManager, so the confirm dialog
                                            // belongs to this fragment rather than to the
                                            // activity.
                                            ConfirmDialog(
                                                false,
                                                message,
                                                dialog.getString(R.string.text122),
                                                null,
                                                object : ConfirmDialog.Listener {
                                                    override fun onApproval(text: String) {
                                                        this@SlotDialog.fadeOut({
                                                            onTrueSlot()
                                                        }, {})
                                                    }
                                                }
                                            ).show(dialog.childFragmentManager, null)
                                        }
                                        else
                                        {
                                            dismiss()
                                        }
                                    } catch (e : Throwable){
                                    }
                                }, 2000L)
                            }
                        })
                    }
                    // False lets Glide put the drawable into the ImageView itself.
                    return false
                }

            }).into(requireView().findViewById<ImageView>(R.id.slot))
            false-> Glide.with(this).load(R.raw.furari_point_slot_false).listener(object: RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean
                {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    val drawable = resource as? GifDrawable
                    if (drawable != null)
                    {
                        val dialog = this@SlotDialog
                        drawable.setLoopCount(1)
                        drawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                val handler = Handler()
                                handler.postDelayed({
                                    try {
                                        // In this branch flagSlot is false, so the delayed task
                                        // always takes the dismiss path.
                                        if (flagSlot)
                                        {
                                            ConfirmDialog(
                                                false,
                                                message,
                                                dialog.getString(R.string.text122),
                                                null,
                                                object : ConfirmDialog.Listener {
                                                    override fun onApproval(text: String) {
                                                        this@SlotDialog.fadeOut({
                                                            onTrueSlot()
                                                        }, {})
                                                    }
                                                }
                                            ).show(dialog.childFragmentManager, null)
                                        }
                                        else
                                        {
                                            dismiss()
                                        }
                                    } catch (e : Throwable){
                                    }
                                }, 2000L)
                            }
                        })
                    }
                    return false
                }

            }).into(requireView().findViewById<ImageView>(R.id.slot))
        }

    }

    /**
     * Runs on the hosting activity's UI thread. If there is no activity or no dialog, nothing runs
     * and neither callback is called.
     */
    fun fadeOut(onSuccess : () -> Unit, onFailure : () -> Unit) = activity?.runOnUiThread {
        if (dialog != null) {
            Animation.fadeOut(dialog?.window?.decorView!!, object : Animation.Listener {
                override fun onEndAinmation() {
                    // dismiss is wrapped so that a throw calls onFailure instead of onSuccess, for
                    // example when the fragment state has already been saved.
                    runCatching {
                        dismiss()
                    }.fold({
                        onSuccess()
                    }, {
                        onFailure()
                    })
                }
            })
        }
    }



}
