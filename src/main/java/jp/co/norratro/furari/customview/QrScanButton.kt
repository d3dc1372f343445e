package jp.co.norratro.furari.customview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.LoadingDialog
import jp.co.norratro.furari.dialog.QRCodeReaderDialog
import jp.co.norratro.furari.dialog.ScaleDialog
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetAvailableBenefitsCountRequest
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.MusicPlayer
import jp.co.norratro.furari.system.Permission

/**
 * QRスキャンボタン
 *
 * Tap → camera permission → QR reader → GPS → QR stamp (api/qr/qr_master) → onResult. Only the
 * latest instance is reachable through the companion methods; the permission results come back
 * through click() (camera, code 14) and certification() (GPS, code 15).
 */
class QrScanButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    init {
        qrScanButton = this
    }

    companion object {
        private var qrScanButton: QrScanButton? = null

        // The rally the screen shows ("" on the top screen); sent with the QR code.
        private var rallyId = ""

        // rallyId: the rally the QR leads to, cardType: its card type, flag: true when the QR
        // leads to a rally (no stamp), false after a stamp.
        private var onResult: (rallyId: String, cardType: String, flag: Boolean) -> Unit = { _, _, _ -> }

        fun show(onResult: (rallyId: String, cardType: String, flag: Boolean) -> Unit, rallyId: String): QrScanButton {
            this.onResult = onResult
            this.rallyId = rallyId
            return qrScanButton!!.apply {
                (context as? Activity)?.runOnUiThread {
                    setImageResource(R.drawable.ic_button_qr_scan)
                    visibility = VISIBLE
                    setOnClickListener { click() }
                }
            }
        }

        fun hidden() = qrScanButton?.apply {
            (context as? Activity)?.runOnUiThread {
                visibility = GONE
                setOnClickListener(null)
            }
        }

        /**
         * Opens the QR reader; without the camera permission it is asked for, and its grant calls
         * this again (code 14).
         */
        fun click() {
            val activity = qrScanButton?.context as? AppCompatActivity ?: return
            QRCodeReaderDialog().show(
                activity,
                Permission.PERMISSION_REQUEST_CODE_CAMERA_QR_SCAN_BUTTON,
                activity.supportFragmentManager,
                object : QRCodeReaderDialog.Listener {
                    override fun onSuccess() {
                        certification()
                    }
                })
        }

        /**
         * Takes the position, then posts the read QR code; without the location permission it is
         * asked for, and its grant calls this again (code 15).
         */
        fun certification() {
            val activity = qrScanButton?.context as? AppCompatActivity ?: return
            ProgressBar.show()
            GPS.start(activity, Permission.PERMISSION_REQUEST_CODE_GPS_QR_SCAN_BUTTON, object : GPS.Listener {
                override fun onSuccess() {
                    ProgressBar.hidden()
                    activity.runOnUiThread { postStamp(activity) }
                }
            })
        }

        private fun postStamp(activity: AppCompatActivity) {
            val loadingPopup = LoadingDialog()
            loadingPopup.show(activity.supportFragmentManager, null)
            LoadingDialog.instance = loadingPopup
            loadingPopup.getStampRequest("qr", rallyId, null, QRCodeReaderDialog.qrCode, object : LoadingDialog.Listener {
                override fun onSuccess(
                    popupMessage: String,
                    resetMessage: String,
                    rallyId: String,
                    checkPointName: String,
                    cardType: String,
                    stampImageUrl: String,
                    stampImageTime: String,
                    musicUrl: String,
                    explanation: ExplanationModel?,
                    anquet: Triple<Boolean, String, String>
                ) {
                    when {
                        // A free-ticket QR: only its messages are shown.
                        rallyId.isEmpty() -> showMessage(activity, popupMessage) { showMessage(activity, resetMessage) {} }
                        // A rally's QR (no stamp): going there is asked first.
                        cardType.isEmpty() -> ConfirmDialog(false, popupMessage, activity.getString(R.string.text221), activity.getString(R.string.text60), object : ConfirmDialog.Listener {
                            override fun onApproval(text: String) {
                                onResult(rallyId, cardType, true)
                            }
                        }).show(activity.supportFragmentManager, null)
                        // A checkpoint's QR: the stamp, then the card.
                        else -> {
                            val musicPlayer = MusicPlayer()
                            musicPlayer.setup(activity, musicUrl)
                            ScaleDialog(
                                stampImageUrl,
                                stampImageTime,
                                true,
                                popupMessage,
                                resetMessage,
                                object : ScaleDialog.Listener {
                                    override fun onEndAinmation() {
                                        // 利用可能な特典数を取得
                                        GetAvailableBenefitsCountRequest(activity, "", object : GetAvailableBenefitsCountRequest.Listener {
                                            override fun onSuccess(availableBenefitsCount: String) {
                                                NavigationBar.setBadgeCount(NavigationBar.SELECT_POSITION_BENEFITS, availableBenefitsCount)
                                            }
                                        })
                                        onResult(rallyId, cardType, false)
                                    }
                                },
                                musicPlayer,
                                checkPointName,
                                explanation = explanation,
                                anquete = anquet
                            ).show(activity.supportFragmentManager, null)
                        }
                    }
                }
            })
        }

        // An empty message is skipped.
        private fun showMessage(activity: AppCompatActivity, message: String, onClose: () -> Unit) {
            if (message.isEmpty()) return onClose()
            ConfirmDialog(false, message, activity.getString(R.string.text122), null, object : ConfirmDialog.Listener {
                override fun onApproval(text: String) {
                    onClose()
                }
            }).show(activity.supportFragmentManager, null)
        }
    }
}
