/*
 * Holds the most recently constructed ShareButton. show makes it visible and wires a click that
 * shows the progress bar and sends a GetShareRequest for the given id. The request's callback
 * receives an image URL and text. It then builds a bitmap, writes it to the external cache, wraps
 * it in a FileProvider URI and opens the system share chooser before hiding the progress bar.
 */
package jp.co.norratro.furari.customview

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileOutputStream
import jp.co.norratro.furari.okhttp.api.GetShareRequest

/**
 * 共有ボタン
 */
class ShareButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        fun click() {
        }
        private var shareButton:ShareButton? = null

        fun show(id: String, imageView: ImageView?)  = (shareButton?.context as? Activity)?.apply {
            runOnUiThread {
                shareButton?.visibility = View.VISIBLE
                shareButton?.setOnClickListener {
                    ProgressBar.show()
                    // The callback receives the image URL and share text; the trailing arguments
                    // pass the id and the Activity.
                    GetShareRequest({ imageUrl: String, text: String ->
                        var bitmap: Bitmap? = (imageView?.drawable as? BitmapDrawable)?.bitmap
                        if (bitmap == null) {
                            println("☆null")
                        }
                        // Glide's submit().get() blocks the calling thread until the image has
                        // loaded.
                        if (bitmap == null) bitmap = Glide.with(this@apply).asBitmap().load(imageUrl).submit().get()
                        // Every share overwrites the same cache file.
                        val file = File(this@apply.externalCacheDir, "furari.png")
                        // Encoded as JPEG at quality 90, matching the image/jpg type set below.
                        FileOutputStream(file).use { it ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                            it.flush()
                        }
                        // FileProvider throws unless a provider with this exact authority covers
                        // the external cache path.
                        val uri = FileProvider.getUriForFile(this@apply, "${this@apply.packageName}.fileprovider", file)
                        val intent = ShareCompat.IntentBuilder.from(this@apply)
                            .setText(text)
                            .addStream(uri)
                            .setType("image/jpg")
                        intent.startChooser()
                        // Reached only when every step above succeeds.
                        ProgressBar.hidden()
                    }, id, this@apply)
                }
            }
        }
        /**
         * Only hides the button; the share listener stays attached.
         */
        fun hidden() = (shareButton?.context as? Activity)?.runOnUiThread {
            shareButton?.apply {
                visibility = View.GONE
            }
        }
    }

    init {
        // This instance becomes the one that show and hidden act on.
        shareButton = this
    }
}
