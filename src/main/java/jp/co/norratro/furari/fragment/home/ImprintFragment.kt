/*
 * Shows a stamp-imprint screen for one checkpoint. A caller passes a CheckPointModel to
 * transaction, which stores it and swaps this fragment in after a short delay. When the view is
 * created, the checkpoint's music is prepared and an ImprintView is set up for the merchant. Its
 * listener callbacks drive a progress bar, a LoadingDialog that sends the stamp request, and a
 * ScaleDialog shown on success, whose finished animation triggers a benefits-count request that
 * updates a navigation badge. The model is written to the saved-state bundle and read back, so it
 * survives recreation.
 */
package jp.co.norratro.furari.fragment.home

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ImprintView
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.LoadingDialog
import jp.co.norratro.furari.dialog.ScaleDialog
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetAvailableBenefitsCountRequest
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Error
import jp.co.norratro.furari.system.GuardUnit
import jp.co.norratro.furari.system.MusicPlayer
import jp.co.norratro.furari.system.Transaction

import kotlin.Triple

/**
 * Delay in milliseconds (2000, two seconds) that onPressError waits before dismissing the loading
 * dialog and showing the error.
 */
private const val LIMITER_ERROR_DIALOG_SHOW: Long = 2000L

class ImprintFragment: Fragment(R.layout.fragment_imprint) {
    var loadingDialog: LoadingDialog? = null
    /**
     * Checkpoint in use: set by transaction, replaced from the bundle in onCreate, read by
     * setupView and written out in onSaveInstanceState.
     */
    private var checkPointModel = CheckPointModel()
    var musicPlayer: MusicPlayer = MusicPlayer()

    /**
     * Returns the activity when context is an AppCompatActivity, otherwise null, and in that case
     * nothing is stored or replaced.
     */
    fun transaction(
        context: Context?,
        checkPointModel: CheckPointModel,
    ): AppCompatActivity? {
        return (context as? AppCompatActivity)
            ?.apply {
                (context as? AppCompatActivity)
                    ?.supportFragmentManager
                    ?.let {
                        // Assigned before the delayed replace runs, so setupView later reads this
                        // checkpoint rather than the empty default.
                        this@ImprintFragment.checkPointModel = checkPointModel
                        // The replace is posted to run 100 ms later instead of immediately.
                        Handler().postDelayed({
                            Transaction.replace(
                                it,
                                this@ImprintFragment,
                                null,
                            )
                        }, 100L)
                    }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only non-null on recreation; the saved model then overrides whatever transaction set
        // before.
        savedInstanceState?.let {
            this.checkPointModel = BundleManager(savedInstanceState).getCheckPointDetailItem()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prepared before setupView because the same player is later handed to ScaleDialog.
        musicPlayer.setup(
            context,
            checkPointModel.musicUrl,
        )
        setupView()
    }

    private fun setupView() {
        val checkPointModel = this.checkPointModel

        // Stays visible until ImprintView reports init success or error.
        ProgressBar.show()

        this.requireView().findViewById<TextView>(R.id.imprint_checkpoint_name).text =
            checkPointModel.checkPointName
        val context =
            this.requireView().findViewById<ImprintView>(R.id.imprint_view).context
        // In debug mode a guard popup is shown and setup stops here, so the ImprintView is never
        // set up and neither init callback runs to hide the progress bar.
        if (GuardUnit.isDebugMode(context)) {
            (activity as? AppCompatActivity)?.let {
                GuardUnit.guardPopup(
                    it,
                )
            }
            return
        }

        this.requireView().findViewById<ImprintView>(R.id.imprint_view)
            .setup(this.context, checkPointModel.merchantId, object : ImprintView.Listener {
                override fun onInitSuccess() {
                    // The dialog only exists after init success; onPress dereferences it with !!,
                    // so it requires this callback to have run first.
                    loadingDialog = LoadingDialog()

                    ProgressBar.hidden()
                    val stamp = requireView()?.findViewById<View>(R.id.imprint_stand)
                    // The stamp stand becomes fully opaque once the imprint view is ready.
                    stamp?.alpha = 1F
                }

                override fun onInitError() {
                    ProgressBar.hidden()
                    Error.dialog(
                        childFragmentManager,
                        false,
                        getString(R.string.text88),
                        null,
                    )
                }

                override fun onPress() {
                    val loadingDialog = loadingDialog
                    // Skips show when the dialog is already added, so repeated presses do not add
                    // it twice.
                    if (!loadingDialog!!.isAdded) {
                        this@ImprintFragment.loadingDialog?.show(childFragmentManager, null)
                    }
                }
                override fun onPressSuccess(token: String) {
                    // Sends the token from the press together with the stored rally and checkpoint
                    // IDs to the stamping endpoint.
                    loadingDialog?.getStampRequest(
                        "api/stamp/stamping_rally_card",
                        checkPointModel.rallyId,
                        checkPointModel.checkPointId,
                        token,
                        object : LoadingDialog.Listener {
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
                                anquet: Triple<Boolean, String, String>,
                            ) {
                                // The stamp image and timestamp come from the stored model, not
                                // from stampImageUrl or stampImageTime in the response; only the
                                // messages and explanation are taken from the response.
                                ScaleDialog(
                                    checkPointModel.inprintStampImage,
                                    checkPointModel.inprintStampImageTimeStamp,
                                    true,
                                    popupMessage,
                                    resetMessage,
                                    object : ScaleDialog.Listener {
                                        override fun onEndAinmation() {
                                            // Runs only after the scale animation finishes, so the
                                            // badge refreshes after the stamp is displayed.
                                            GetAvailableBenefitsCountRequest(
                                                this@ImprintFragment.context,
                                                "",
                                                object :
                                                    GetAvailableBenefitsCountRequest.Listener {
                                                    override fun onSuccess(availableBenefitsCount: String) {
                                                        // Writes the returned count string to badge index 1;
                                                        // no failure callback is implemented here.
                                                        NavigationBar.setBadgeCount(
                                                            1,
                                                            availableBenefitsCount,
                                                        )
                                                    }
                                                },
                                            )
                                        }
                                    },
                                    musicPlayer,
                                    "",
                                    null,
                                    explanation,
                                    null,
                                    false,
                                    Triple(false, "", ""),
                                ).show(
                                    childFragmentManager,
                                    null,
                                )
                            }
                        },
                    )
                }

                override fun onPressError(errorMessage: String) {
                    // After the 2000 ms delay the loading dialog is closed first, then the error
                    // message from the press is shown.
                    val handler = Handler()
                    handler.postDelayed({
                        // Any Throwable raised while dismissing or showing is caught and dropped,
                        // so that step just ends without further action.
                        try {
                            loadingDialog?.dismiss()
                            Error.dialog(
                                childFragmentManager,
                                false,
                                errorMessage,
                                null,
                            )
                        } catch (e: Throwable) {
                        }
                    }, LIMITER_ERROR_DIALOG_SHOW)
                }
            })
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Saved here so that onCreate can restore the same checkpoint after recreation.
        BundleManager(savedInstanceState).saveCheckPointDetailItem(checkPointModel)
    }
}
