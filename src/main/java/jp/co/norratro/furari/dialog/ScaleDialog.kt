/*
 * Shows an image in a dialog, either as a plain viewer closed by a button or, when a listener is
 * given, as one step in a chain of confirmation popups that can end in an enquete form and a
 * points result. onSetup picks the path: points-result mode (furariPointFlag) shows only a message
 * and its own close button, while normal mode schedules delayed audio, wires closing, adds an
 * optional explanation button and then loads the image. With a listener, the close button is wired
 * only when the popup chain finishes. A successful enquete post opens a new ScaleDialog in
 * points-result mode as a child of this one.
 */
package jp.co.norratro.furari.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.api.PostFurariPointEnqueteRequest
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.recyclerview.model.FurariPointListModel
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.MusicPlayer

/** 画像の余白の数値(dp) */
private const val CLOSE_BUTTON_PADDING = 32
// メッセージ表示までの遅延時間(ms)
private const val LIMITER_STAMP_IMAGE = 0L

/** スケールダイアログ */
class ScaleDialog(
    private val imageUrl: String?,
    private val imageTimeStamp: String?,
    private val paddingFlag: Boolean,
    private val popupMessage: String,
    private val resetMessage: String,
    private val listener: Listener?,
    // 音声再生
    private val musicPlayer: MusicPlayer? = null,
    private val chackPointName: String = "",
    // チェックポイント画像
    private val checkpointDetailImage: Bitmap? = null,
    private val explanation: ExplanationModel? = null,
    private val scaleImage: Drawable? = null,
    private val furariPointFlag: Boolean = false,
    private val anquete: Triple<Boolean, String, String> = Triple(false, "", ""),
) : FurariDIalog(R.layout.dialog_scale, R.style.FadeAnimation, false, false) {

    /**
     * A non-null listener switches the dialog into message-chain mode; onEndAinmation fires after
     * dismiss from the normal close button, but before dismiss from the points-result close
     * button.
     */
    interface Listener {
        /** アニメーション終了時 */
        fun onEndAinmation()
    }

    /** 音声再生開始の遅延用ハンドラ */
    private val musicStartHandler = Handler(Looper.getMainLooper())
    /**
     * Kept in a field so onDestroy can remove this exact Runnable instance from the handler.
     */
    private val musicStartRunnable = Runnable { musicPlayer?.start() }

    /**
     * Every step calls requireView(), which throws if the view has not been created yet.
     */
    override fun onSetup() {

        // フリダスアンケートのポップアップの対応
        if (this.furariPointFlag) {
            // Points-result mode ignores back and outside taps and swaps the normal close button
            // for its own; the early return skips audio, the image loading and the message chain.
            isCancelable = false
            requireView().findViewById<FrameLayout>(R.id.scale_furari_point).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.scale_button_close).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.scale_furari_point_body).text = this.popupMessage
            requireView().findViewById<PhotoView>(R.id.scale_image).setOnTouchListener(null)
            requireView().findViewById<FrameLayout>(R.id.scale_button_close_furari_point).setOnClickListener {
                listener?.onEndAinmation()
                dismiss()
            }
            return
        }

        // Playback starts one second after setup; if the dialog is destroyed within that second,
        // onDestroy removes the posted start.
        musicStartHandler.postDelayed(
            musicStartRunnable,
            1000
        )

        // The order matters: setupStampImage checks whether scale_text, scale_cp_name and
        // scale_tips_button are visible, and the two calls before it are what make them visible.
        setupStampImageDisplayMethod()
        explanation?.let {
            setup(it)
        }
        setupStampImage()
    }

    /** 解説ダイアログのボタン、テキストを追加 */
    private fun setup(explanation: ExplanationModel) {
        println("☆${explanation.button.first}")
        println("☆${explanation.button.second}")
        println("画像☆${explanation.image.first}")
        println("画像☆${explanation.image.second}")
        println("動画☆${explanation.video.first}")
        println("動画☆${explanation.video.second}")
        println("音声☆${explanation.music.first}")
        println("音声☆${explanation.music.second}")
        println("☆${explanation.title}")
        println("☆${explanation.body}")
        // The tips button is shown only when explanation.button.first is true; tapping it stops
        // the audio and opens an ExplanationDialog without dismissing this dialog.
        if (explanation.button.first) {
            requireView().findViewById<TextView>(R.id.scale_tips_button_title).text = explanation.button.second

            requireView().findViewById<FrameLayout>(R.id.scale_tips_button).setOnClickListener {
                this.musicPlayer?.stop()
                val dialog = ExplanationDialog()
                dialog.show(explanation, context)
            }
            requireView().findViewById<FrameLayout>(R.id.scale_tips_button).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        musicStartHandler.removeCallbacks(musicStartRunnable)
        // Stops any playback that has already started, so the audio does not outlive the dialog.
        musicPlayer?.stop()
    }

    /** スタンプ画像の設定を行う */
    private fun setupStampImage(): PhotoView {

        val stampImageView = requireView().findViewById<PhotoView>(R.id.scale_image)

        // スケールダイアログの設定
        when {
            // Image priority: checkpointDetailImage, then scaleImage, then the placeholder for an
            // empty imageUrl, and otherwise a Glide load of the URL that
            // ImageManager.discriminationUrl builds from imageUrl and imageTimeStamp.
            this.checkpointDetailImage != null -> {
                // チェックポイント画像
                requireView().findViewById<PhotoView>(R.id.scale_image).setImageBitmap(checkpointDetailImage)
            }
            scaleImage != null -> {
                // 指定された画像
                requireView().findViewById<PhotoView>(R.id.scale_image).setImageDrawable(scaleImage)
            }
            // Only the empty string selects the placeholder; a null imageUrl is not equal to ""
            // and goes to the Glide branch.
            imageUrl == "" -> {
                // 紐づけ画像がない場合
                val drawable = ContextCompat.getDrawable(
                    requireView().findViewById<PhotoView>(R.id.scale_image).context,
                    R.drawable.ic_inprint_stamp
                )
                requireView().findViewById<PhotoView>(R.id.scale_image).setImageDrawable(drawable)
            }
            else -> {
                // それ以外
                Glide.with(stampImageView)
                    .load(ImageManager.discriminationUrl(stampImageView.context, imageUrl, imageTimeStamp))
                    .into(requireView().findViewById<PhotoView>(R.id.scale_image))
            }
        }
        // 余白の設定
        if (paddingFlag) {
            val context = stampImageView.context
            val displayMetrics = context.resources.displayMetrics
            val density = displayMetrics.density
            // CLOSE_BUTTON_PADDING gives 64 for the sides and top and 128 for the bottom; each
            // value is passed to ImageManager.dp together with the screen density.
            val padding = ImageManager.dp(density, CLOSE_BUTTON_PADDING * 2)
            val paddingBottom = ImageManager.dp(density, CLOSE_BUTTON_PADDING * 4)
            // The larger bottom padding is used only when all three views are visible; in this
            // class that needs a listener, a non-empty chackPointName and explanation.button.first
            // set to true.
            val isSearchTips = (requireView().findViewById<FrameLayout>(R.id.scale_tips_button).visibility == View.VISIBLE &&
                    requireView().findViewById<TextView>(R.id.scale_cp_name).visibility == View.VISIBLE &&
                    requireView().findViewById<TextView>(R.id.scale_text).visibility == View.VISIBLE)
            stampImageView.setPadding(padding, padding, padding, if (isSearchTips) paddingBottom else padding)
        }
        return stampImageView
    }

    /** スタンプ画像の表示方法のセットアップを行う */
    private fun setupStampImageDisplayMethod() = when (listener) {
        null -> {
            // リスナーを設定しない場合は、ボタン押下で閉じる
            closeButton()
        }
        else -> {
            // リスナーが設定されている場合は、テキストを表示してメッセージを確認する
            isCancelable = false
            requireView().findViewById<TextView>(R.id.scale_text).visibility = View.VISIBLE
            if (chackPointName.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.scale_cp_name).apply {
                    text = chackPointName
                    visibility = View.VISIBLE
                }
            }
            requireView().findViewById<PhotoView>(R.id.scale_image).setOnTouchListener(null)
            checkResetMessage()
        }
    }

    /**
     * The chain is posted with LIMITER_STAMP_IMAGE (0 ms), so it runs on a later main-thread pass
     * instead of inside onSetup. popupMessage and then resetMessage are each shown only if
     * non-empty, and each waits for approval before the next step. After the last approval, or at
     * once if both are empty, the close button is wired, and the enquete dialog opens if
     * anquete.first is true. Example: popupMessage "A", resetMessage "" and anquete.first false
     * give one confirm, then a working close button.
     */
    private fun checkResetMessage() = Handler().postDelayed(
        {
            // runCatching swallows any exception thrown while the chain starts, for example from
            // requireView() if the view is gone by the time the post runs.
            runCatching {
                if (popupMessage.isNotEmpty()) {
                    showDialog(
                        {
                            if (resetMessage.isNotEmpty()) {
                                showDialog(
                                    {
                                        when {
                                            anquete.first -> {
                                                closeButton()
                                                showDialogAnquet(anquete)
                                            }
                                            else -> {
                                                closeButton()
                                            }
                                        }
                                    },
                                    resetMessage
                                )
                            } else {
                                when {
                                    anquete.first -> {
                                        closeButton()
                                        showDialogAnquet(anquete)
                                    }
                                    else -> {
                                        closeButton()
                                    }
                                }
                            }
                        },
                        popupMessage
                    )
                } else if (resetMessage.isNotEmpty()) {
                    showDialog(
                        {
                            when {
                                anquete.first -> {
                                    closeButton()
                                    showDialogAnquet(anquete)
                                }
                                else -> {
                                    closeButton()
                                }
                            }
                        },
                        resetMessage
                    )
                } else {
                    when {
                        anquete.first -> {
                            closeButton()
                            showDialogAnquet(anquete)
                        }
                        else -> {
                            closeButton()
                        }
                    }
                }
            }
        },
        LIMITER_STAMP_IMAGE
    )

    /**
     * Each message is a child ConfirmDialog whose button text is R.string.text122; only onApproval
     * is handled, and it continues the chain.
     */
    private fun showDialog(approval: () -> Unit, message: String) = ConfirmDialog(
        false,
        message,
        getString(R.string.text122),
        null,
        listener = object : ConfirmDialog.Listener {
            override fun onApproval(text: String) {
                approval()
            }
        }
    ).show(childFragmentManager, null)

    // アンケートダイアログを表示する
    private fun showDialogAnquet(anquet: Triple<Boolean, String, String>) {
        // The enquete dialog calls this with the star and enquete text. It shows the progress bar
        // and posts using anquet.second as the enqueteId. In the success callback it hides the bar
        // and opens the points-result dialog with the returned message.
        val onSend: (String, String) -> Unit = { star, enquete ->
            jp.co.norratro.furari.customview.ProgressBar.show()
            postEnqueteRequest(
                {
                    jp.co.norratro.furari.customview.ProgressBar.hidden()
                    showDialogGetFuarriPoint(it)
                },
                anquet.second, star, enquete, context)
        }
        // anquet.third becomes the body text of the enquete dialog.
        val argument = FurariPointListModel(body = anquet.third)
        FurariPointEnqueteDialog(onSend, argument).show(childFragmentManager, null)
    }

    // フリAPPで獲得↓
    private fun showDialogGetFuarriPoint(successMessage: String) = ScaleDialog(
        null,
        null,
        true,
        successMessage,
        "",
        null, // チェックポイント無しなのでlistenerはnull
        furariPointFlag = true
    ).show(childFragmentManager, null)

    /**
     * The listener is notified after dismiss, the reverse of the order used by the points-result
     * button.
     */
    private fun closeButton() = requireView().findViewById<FrameLayout>(R.id.scale_button_close).setOnClickListener { buttonView ->
        dismiss()
        listener?.onEndAinmation()
    }

    /**
     * The context is Fragment.context, so it can be null once the fragment is detached.
     */
    private fun postEnqueteRequest(
        onSuccess: (String) -> Unit,
        enqueteId: String,
        star: String,
        enquete: String,
        context: Context?
    ) = PostFurariPointEnqueteRequest(onSuccess, enqueteId, star, enquete, context)
}
