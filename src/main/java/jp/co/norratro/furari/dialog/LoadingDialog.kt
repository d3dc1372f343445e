/*
 * Shows a loading dialog that plays a GIF once, then, 2000 ms after getStampRequest is called,
 * runs the stamp request chain for either a QR or a checkpoint task. Every successful response
 * goes through fadeOutAnimation, which fades the window, dismisses the dialog and only then calls
 * the Listener. The companion instance points at this dialog only from the start of the delayed
 * request until onPause, so hidden() can close it from elsewhere.
 */
package jp.co.norratro.furari.dialog

import android.os.Handler

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.signature.ObjectKey

import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.api.GetCheckPointIdRequest
import jp.co.norratro.furari.okhttp.api.GetQrStampRequest
import jp.co.norratro.furari.okhttp.api.GetStampRequest
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.system.Animation

import kotlinx.android.synthetic.main.dialog_loading.view.*

import kotlin.Triple

// スタンプ取得リクエストを開始するまでの待機時間（ミリ秒）
private const val LIMITER_DIALOG_DISMISS: Long = 2000

class LoadingDialog : FurariDIalog(R.layout.dialog_loading, R.style.FadeAnimation, true, true) {

    companion object {
        /**
         * Stays null during the first 2000 ms after getStampRequest, because it is assigned inside
         * the delayed callback.
         */
        var instance: LoadingDialog? = null

        /**
         * Returns the instance even when it is not added; dismiss runs only when isAdded is true.
         */
        fun hidden(): LoadingDialog? {
            return instance?.apply {
                if (isAdded) dismiss()
            }
        }
    }

    override fun onSetup() {
        dialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // チェックタスクの読込画面
        setPadding(view!!.loading_view, 48, 48, 48, 48)
        // Passing true sets the loop count to 1, so the GIF stops after one pass.
        gif(R.raw.furari_gif, true)
    }

    override fun onPause() {
        super.onPause()
        // Once the dialog pauses, hidden() finds nothing to dismiss.
        instance = null
    }

    /**
     * 待機時間の後にスタンプ取得リクエストを実行する
     */
    fun getStampRequest(api: String, rallyId: String, checkPointId: String?, value: String, listener: Listener?) = Handler().postDelayed({
        // Handler() binds to the calling thread's looper, so this block runs on that thread after
        // the delay.
        instance = this

        // Only the exact string "qr" takes the one-step QR path. Any other value first resolves a
        // checkpoint ID from the scanned code, then requests the stamp with that ID.
        if (api == "qr") {
            // QRコードでのチェックタスク
            getQrStampRequest(listener, rallyId)
        } else {
            // チェックポイントIDを取得してからスタンプを取得する
            GetCheckPointIdRequest(
                context,
                checkPointId,
                QRCodeReaderDialog.qrCode,
                object : GetCheckPointIdRequest.Listener {
                    override fun onSuccess(stampCheckPointId: String, stampImageUrl: String, stampImageTime: String) {
                        // スタンプ取得
                        GetStampRequest(context, api, rallyId, stampCheckPointId, value, object : GetStampRequest.Listener {
                            override fun onSuccess(popupMessage: String, resetMessage: String, musicUrl: String, explanation: ExplanationModel, anquet: Triple<Boolean, String, String>) {
                                // ローディング画面をフェードアウトする
                                fadeOutAnimation(
                                    onSuccess = {
                                        listener?.onSuccess(popupMessage, resetMessage, "", "", "", stampImageUrl, stampImageTime, musicUrl, explanation, anquet)
                                    },
                                    onFailure = { listener?.onTask(true, resetMessage, null) }
                                )
                            }
                        })
                    }
                }
            )
        }
    }, LIMITER_DIALOG_DISMISS)

    /**
     * QRコードでのチェックタスク
     */
    private fun getQrStampRequest(listener: Listener?, rallyId: String) = GetQrStampRequest(
        context,
        rallyId,
        QRCodeReaderDialog.qrCode,
        "",
        { checkpointMessage, alertMessage, routeKey, checkpointName, cardType, qrStampImageUrl, stampImageTime, musicUrl, explanation, anquet ->
            // ローディング画面をフェードアウトする
            fadeOutAnimation(
                onSuccess = {
                    listener?.onSuccess(checkpointMessage, alertMessage, routeKey, checkpointName, cardType, qrStampImageUrl, stampImageTime, musicUrl, explanation, anquet)
                },
                onFailure = { }
            )
        }
    )

    /**
     * ローディング画面をフェードアウトする
     */
    internal fun fadeOutAnimation(onSuccess: () -> Unit, onFailure: () -> Unit): Unit? {
        // If the fragment is detached, activity is null, the method returns null, and neither
        // callback runs.
        val currentActivity = activity
        return currentActivity?.runOnUiThread {
            // A null dialog skips the fade, so the listener is never notified.
            if (dialog != null) {
                Animation.fadeOut(dialog?.window?.decorView!!, object : Animation.Listener {
                    override fun onEndAinmation() {
                        // Wrapping dismiss turns an exception into the onFailure path instead of a
                        // crash.
                        runCatching {
                            dismiss()
                        }.onSuccess {
                            onSuccess()
                        }.onFailure {
                            onFailure()
                        }
                    }
                })
            }
        }
    }

    /**
     * A timestamp signature gives each load a new cache key, so the GIF is decoded fresh and
     * starts from its first frame.
     */
    private fun gif(@RawRes @DrawableRes image: Int, flagNotLoop: Boolean = false) = Glide.with(this@LoadingDialog).asGif().load(image).signature(ObjectKey(System.currentTimeMillis())).into(object : ImageViewTarget<GifDrawable>(view!!.loading_view) {
        override fun setResource(resource: GifDrawable?) {
            resource?.apply {
                // アニメーションの繰り返し回数を1に設定
                if (flagNotLoop) setLoopCount(1)

                // アニメーションを実行
                start()
            }
            view.setImageDrawable(resource)
        }
    })

    interface Listener {
        fun onSuccess(popupMessage: String, resetMessage: String, rallyId: String, checkPointName: String, cardType: String, stampImageUrl: String, stampImageTime: String, musicUrl: String, explanation: ExplanationModel?, anquet: Triple<Boolean, String, String>)

        // The default body returns null, so implementers may supply only onSuccess.
        fun onTask(getStampFlag: Boolean, resetMessage: String, errorMessage: String?): Unit? = null
    }
}
