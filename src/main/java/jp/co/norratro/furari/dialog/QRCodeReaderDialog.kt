package jp.co.norratro.furari.dialog

import android.Manifest
import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.Animation
import jp.co.norratro.furari.system.Permission

/**
 * Milliseconds the progress bar stays over the camera preview after setup.
 */
private const val LIMITER_PROGRESS_BAR = 750L

class QRCodeReaderDialog : FurariDIalog(R.layout.dialog_qr_code_reader, R.style.SlideUpAnimation, false, false) {

    interface Listener {
        fun onSuccess()
    }

    private var listener: Listener? = null

    /**
     * The dialog is only created when the camera permission check passes. The activity must be an
     * AppCompatActivity, or the cast throws.
     */
    fun show(activity: Activity?, permissionRequestCode: Int, fragmentManager: FragmentManager, listener: Listener) {
        if (Permission.confirmation(activity as AppCompatActivity, Manifest.permission.CAMERA, permissionRequestCode)) {
            val dialog = QRCodeReaderDialog()
            // The listener goes on the new instance, not on the receiver, because the new instance
            // is the one that is shown.
            dialog.listener = listener
            dialog.show(fragmentManager, null)
        }
    }

    private var torchFlag = false

    override fun onSetup() {
        // Unlike the constructor setting, this reader can be dismissed with back or an outside
        // tap.
        isCancelable = true

        requireView().findViewById<DecoratedBarcodeView>(R.id.qr_code_reader).barcodeView.cameraSettings.isAutoFocusEnabled = true
        requireView().findViewById<DecoratedBarcodeView>(R.id.qr_code_reader).statusView.visibility = View.GONE
        requireView().findViewById<DecoratedBarcodeView>(R.id.qr_code_reader).viewFinder.visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.qr_code_reader_button_close).setOnClickListener {
            dismiss()
        }

        lightButton()

        start()

        Handler().postDelayed({
            // A code read within the delay has already closed the dialog and its view.
            view?.findViewById<ProgressBar>(R.id.qr_code_reader_progress_bar)?.visibility = View.GONE
        }, LIMITER_PROGRESS_BAR)
    }

    private fun lightButton() {
        requireView().findViewById<ImageView>(R.id.qr_code_reader_button_flash).setOnClickListener {
            // The icon and the torch state both follow this flag, which starts off on every new
            // dialog.
            torchFlag = !torchFlag
            val resource = if (torchFlag) {
                R.drawable.ic_flash_active
            } else {
                R.drawable.ic_flash_inactive
            }
            requireView().findViewById<ImageView>(R.id.qr_code_reader_button_flash).setImageDrawable(ContextCompat.getDrawable(requireView().findViewById<ImageView>(R.id.qr_code_reader_button_flash).context, resource))
            if (torchFlag) {
                requireView().findViewById<DecoratedBarcodeView>(R.id.qr_code_reader).setTorchOn()
            } else {
                requireView().findViewById<DecoratedBarcodeView>(R.id.qr_code_reader).setTorchOff()
            }
        }
    }

    private fun start(): DecoratedBarcodeView {
        return requireView().findViewById<DecoratedBarcodeView>(R.id.qr_code_reader).apply {
            resume()
            // decodeSingle stops after the first result. The dialog slides down before the code is
            // stored and the listener is told.
            decodeSingle(object : BarcodeCallback {
                override fun barcodeResult(result: BarcodeResult?) {
                    result ?: return
                    Animation.slideDowm(dialog?.window?.decorView!!, object : Animation.Listener {
                        override fun onEndAinmation() {
                            // The result is kept in the companion because the new dialog instance
                            // is not returned to the caller, who reads it from there in onSuccess.
                            qrCode = result.text.toString()
                            dismiss()
                            listener?.onSuccess()
                        }
                    })
                }
                override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {}
            })
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing the scanner releases the camera while the dialog is not in the foreground.
        requireView().findViewById<DecoratedBarcodeView>(R.id.qr_code_reader).pause()
    }

    companion object {
        var qrCode = ""
    }
}
