/*
 * Fetches a rally's point card list, draws it in a PointCardRecyclerView, and runs the flow for
 * collecting a stamp by QR code. Each fetch goes through getPointCardListRequest, which replaces
 * the pointCardHandle field with the server result before the caller's listener runs. Callers then
 * navigate to this fragment or call setupView to redraw from that field. A stamp goes from the
 * card's get-stamp button to the QR reader dialog, then a debug-mode check and GPS, then a
 * LoadingDialog request, and ends with a rally-detail return or a stamp animation followed by a
 * list refetch. rallyId, groupFlag, cardType and the line size survive recreation through the
 * saved-state bundle, and RallyDetailFragment's static handle is read and written here too.
 */
package jp.co.norratro.furari.fragment.home

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.SearchButton
import jp.co.norratro.furari.dialog.BenefitDialog
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.LoadingDialog
import jp.co.norratro.furari.dialog.QRCodeReaderDialog
import jp.co.norratro.furari.dialog.ScaleDialog
import jp.co.norratro.furari.handle.PointCardHandle
import jp.co.norratro.furari.handle.RallyDetailHandle
import jp.co.norratro.furari.map.MapFragment
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetAvailableBenefitsCountRequest
import jp.co.norratro.furari.okhttp.api.GetPointCardListRequest
import jp.co.norratro.furari.okhttp.api.GetRallyDetailRequest
import jp.co.norratro.furari.recyclerview.PointCardRecyclerView
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.recyclerview.model.RallyDetailBenefitsModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.GuardUnit
import jp.co.norratro.furari.system.MusicPlayer
import jp.co.norratro.furari.system.Permission
import jp.co.norratro.furari.system.Transaction

/**
 *
 * ポイントカード画面のフラグメント
 * フラグメント遷移はTransactionクラスを使用
 *
 */
class PointCardFragment : Fragment(R.layout.fragment_point_card) {

    /**
     * Holds the most recently fetched card list and its parameters. getPointCardListRequest
     * replaces the whole object, so a reference taken earlier keeps the old data.
     */
    private var pointCardHandle = PointCardHandle()

    companion object {
        // Lives in the companion, so every instance shares it. When true, the next onViewCreated
        // refetches the list instead of drawing the current handle, and resets the flag to false
        // so it takes effect once.
        var refreshChengeListFlag: Boolean = false
    }

    /**
     *
     * ポイントカード一覧を取得してからポイントカード画面に遷移する
     *
     */
    fun transaction(context: Context?, rallyId: String, type: String, groupFlag: String, stockFragmentFlag: Boolean): Unit? {
        // A null context or one that is not an AppCompatActivity makes the whole call return null
        // without sending any request.
        val context = context as? AppCompatActivity
        return context?.let {
            val fragmentManager = it.supportFragmentManager
            ProgressBar.show()
            // The fetch stores the new handle in this fragment before onSuccess runs, so the
            // fragment that gets shown already holds fresh list data.
            getPointCardListRequest(context, rallyId, type,groupFlag, object : RequestListener {
                override fun onSuccess() {
                    // With the flag set, the rally detail is fetched as well and stored in
                    // RallyDetailFragment's static handle. Both fragments then go to stackReplace
                    // with the tags "rally_detail" and "stamp_card_list", and the later
                    // popBackStack("rally_detail", 0) in getStampRequest depends on that tag.
                    if (stockFragmentFlag) {
                        GetRallyDetailRequest(
                            context,
                            rallyId,
                            object : GetRallyDetailRequest.Listener {
                                override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                                    val fragment = RallyDetailFragment()
                                    RallyDetailFragment.rallyDetailHandle = rallyDetailHandle
                                    // This overwrites the groupFlag that getPointCardListRequest
                                    // copied from the argument with the value from the rally
                                    // detail.
                                    pointCardHandle.groupFlag = rallyDetailHandle.groupFlag
                                    ProgressBar.hidden()
                                    Transaction.stackReplace(
                                        fragmentManager,
                                        fragment,
                                        this@PointCardFragment,
                                        Pair(
                                            "rally_detail",
                                            "stamp_card_list"
                                        )
                                    )
                                }
                            }
                        )
                    } else {
                        // Without the flag, only this fragment is shown, under the tag
                        // "stamp_card_list", and no rally detail is fetched.
                        ProgressBar.hidden()
                        Transaction.replace(
                            fragmentManager,
                            this@PointCardFragment,
                            "stamp_card_list"
                        )
                    }
                }
            })
        }
    }

    /**
     * Takes rallyId, cardType and groupFlag from an existing handle and shows the fragment with
     * Transaction.change once the list arrives.
     */
    fun transaction(context: Context?, pointCardHandle: PointCardHandle): AppCompatActivity? {
        val context = context as? AppCompatActivity
        context?.let {
            ProgressBar.show()
            getPointCardListRequest(
                context,
                pointCardHandle.rallyId,
                pointCardHandle.cardType,pointCardHandle.groupFlag,
                object : RequestListener {
                    override fun onSuccess() {
                        ProgressBar.hidden()
                        val fragmentManager = it.supportFragmentManager
                        Transaction.change(
                            fragmentManager,
                            this@PointCardFragment,
                            "stamp_card_list"
                        )
                    }
                })
        }
        // Returns the cast activity at once, or null, before the asynchronous fetch or the
        // navigation has finished.
        return context
    }

    /**
     *
     * onCreate
     * フラグメント作成
     * 対象のレイアウトリソース（fragment_point_card.xml）に描画する処理は無い
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on recreation. It restores the three fields and the line size that
        // onSaveInstanceState wrote. The "card_type" key must match the save side, and a missing
        // key yields an empty cardType.
        if (savedInstanceState != null) {
            val bundleManager = BundleManager(savedInstanceState)
            pointCardHandle.rallyId = bundleManager.getRallyId()
            pointCardHandle.groupFlag = bundleManager.getGroupFlag()
            pointCardHandle.cardType = savedInstanceState.getString("card_type", "")
            // The line size goes into RallyDetailFragment's static handle, and setupView passes
            // that value to the recycler view.
            RallyDetailFragment.rallyDetailHandle.lineSize = bundleManager.getStampCardLineSize()
        }
    }

    /**
     *
     * onViewCreated
     * savedInstanceStateがnullかつrefreshChengeListFlagがfalseの場合はそのままsetupView()を呼ぶ
     * それ以外の場合はrefreshChengeListFlagを戻し、ポイントカード一覧を再取得してからsetupView()を呼ぶ
     *
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ProgressBar.show()

        // The list is drawn straight from the handle only on a first creation with no pending
        // refresh request; after a restore, onCreate has set rallyId, groupFlag and cardType but no list, so
        // it must be fetched again.
        if (savedInstanceState == null && !PointCardFragment.refreshChengeListFlag) {
            setupView()
        } else {
            ProgressBar.show()
            // The flag is cleared before the request is sent, so a second onViewCreated will not
            // trigger another forced refetch.
            PointCardFragment.refreshChengeListFlag = false
            getPointCardListRequest(
                context,
                pointCardHandle.rallyId,
                pointCardHandle.cardType,
                pointCardHandle.groupFlag,
                object : RequestListener {
                    override fun onSuccess(): Unit? {
                        // The fetch callback can arrive off the main thread, so the view work is
                        // posted to the UI thread. If the fragment is detached, activity is null,
                        // setupView is skipped and onSuccess returns null.
                        return activity?.runOnUiThread {
                            setupView()
                            ProgressBar.hidden()
                        }
                    }
                })
        }
        ProgressBar.hidden()
    }

    /**
     *
     * ポイントカード一覧の表示設定
     *
     */
    private fun setupView(): PointCardHandle {
        // リスナー内では設定時点のハンドルを参照する
        val currentHandle = pointCardHandle
        // Set to true each time the list is set up.
        RallyDetailFragment.showBannerFlag = true
        QrScanButton.hidden()
        SearchButton.hidden()

        // Only this exact endpoint string counts as stock. For example,
        // "api/stamp/get_master_rally_stampcard" gives true, while any other type, including an
        // empty one restored without a key, gives false.
        var isStock = (pointCardHandle.cardType == "api/stamp/get_master_rally_stampcard")
        (view ?: return pointCardHandle).findViewById<PointCardRecyclerView>(R.id.point_card_list).setup(
            isStock,
            pointCardHandle.lp,
            pointCardHandle.maxFrameCount,
            pointCardHandle.inprintCount,
            pointCardHandle.countType,
            pointCardHandle.pointCardList,
            RallyDetailFragment.rallyDetailHandle.lineSize,
            object : PointCardRecyclerView.Listener {
                override fun onClickMapButton() {
                    // The same cardType test picks the map panel flag: "0" for the stock endpoint,
                    // "1" otherwise. It is computed at click time from the current field.
                    val panelFlag =
                        if (pointCardHandle.cardType == "api/stamp/get_master_rally_stampcard") "0" else "1"
                    MapFragment().changeScreen(context, currentHandle.rallyId,pointCardHandle.groupFlag, panelFlag)
                }

                override fun onClickBenefitsButton(model: RallyDetailBenefitsModel?) {
                    // A null benefits model makes the click do nothing.
                    model?.let { benefitsModel ->
                        BenefitDialog(benefitsModel, false).show(childFragmentManager, null)
                    }
                }

                override fun onClickLpButton() {
                    // Opens the lp URL as it was when setupView ran, not the one from any later
                    // fetch.
                    Transaction.web(activity, currentHandle.lp)
                }

                override fun onClickStampImage(stampimageUrl: String, stampImageTime: String, musicUrl: String) {
                    // Each click makes a new MusicPlayer for the stamp's music URL and hands it to
                    // the dialog. The null listener means nothing runs after the animation.
                    val musicPlayer = MusicPlayer()
                    musicPlayer.setup(context, musicUrl)

                    val scalePopup = ScaleDialog(
                        stampimageUrl,
                        stampImageTime,
                        true,
                        "",
                        "",
                        null,
                        musicPlayer
                    )

                    scalePopup.show(childFragmentManager, null)
                }

                override fun onClickGetStampButton() {
                    setupQRCodeReaderDialog()
                }
            })
        return pointCardHandle
    }

    /**
     *
     * QRコード読み取りダイアログを表示する
     *
     */
    fun setupQRCodeReaderDialog() {
        // The camera permission request code is specific to this screen. On success,
        // getStampRequest reads the scanned value from QRCodeReaderDialog.qrCode rather than
        // receiving it as a parameter.
        val qrCodeReaderPopup = QRCodeReaderDialog()
        qrCodeReaderPopup.show(
            activity,
            Permission.PERMISSION_REQUEST_CODE_CAMERA_POINT_CARD,
            childFragmentManager,
            object : QRCodeReaderDialog.Listener {
                override fun onSuccess() {
                    getStampRequest()
                }
            })
    }

    /**
     *
     * デバッグモードでなければGPS確認後、読み取ったQRコードでスタンプ取得リクエストを送る
     *
     */
    fun getStampRequest() {
        // Shows a LoadingDialog and sends the stamp request for the current rallyId. sectionId is
        // sent as a string or null, and a null qrCode is sent as an empty string.
        fun postStamp(
            activity: AppCompatActivity,
            actionType: String,
            sectionId: Int? = null,
            qrCode: String? = null
        ) {
            val loadingPopup = LoadingDialog()
            loadingPopup.show(childFragmentManager, null)
            // Stores the new dialog in LoadingDialog's static instance field, replacing any
            // earlier one.
            LoadingDialog.instance = loadingPopup
            loadingPopup.getStampRequest(
                actionType,
                rallyId = pointCardHandle.rallyId,
                checkPointId = sectionId?.toString(),
                value = qrCode ?: "",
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
                        anquet: Triple<Boolean, String, String>
                    ) {
                        // An empty cardType in the response takes the confirm-dialog path.
                        // Approval refetches the rally detail, stores it statically, and pops the
                        // back stack down to the "rally_detail" entry; flag 0 keeps that entry
                        // itself.
                        if (cardType.isEmpty()) {
                            val dialog =
                                ConfirmDialog(false, popupMessage, activity.getString(R.string.text221), activity.getString(R.string.text60), object :ConfirmDialog.Listener {
                                    override fun onApproval(text: String) {
                                        ProgressBar.show()
                                        GetRallyDetailRequest(
                                            context,
                                            rallyId,
                                            object : GetRallyDetailRequest.Listener {
                                                override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                                                    RallyDetailFragment.rallyDetailHandle =
                                                        rallyDetailHandle
                                                    ProgressBar.hidden()
                                                    activity.supportFragmentManager.popBackStack("rally_detail", 0)
                                                }
                                            })
                                    }
                                })
                            dialog.show(activity.supportFragmentManager, null)

                        } else {
                            // A non-empty cardType shows the stamp animation with its messages,
                            // music, check point name, explanation and questionnaire data.
                            val musicPlayer = MusicPlayer()
                            musicPlayer.setup(context, musicUrl)
                            val scalePopupView = ScaleDialog(
                                stampImageUrl,
                                stampImageTime,
                                true,
                                popupMessage,
                                resetMessage,
                                object : ScaleDialog.Listener {
                                    override fun onEndAinmation() {
                                        ProgressBar.show()
                                        // The refetch uses the fragment's own cardType and
                                        // groupFlag, not the cardType returned by the stamp
                                        // response.
                                        getPointCardListRequest(
                                            context,
                                            pointCardHandle.rallyId,
                                            pointCardHandle.cardType,
                                            pointCardHandle.groupFlag,
                                            object : RequestListener {
                                                override fun onSuccess() {
                                                    // The benefit count is requested only after the new
                                                    // list is stored, so the redraw below shows both
                                                    // updates together.
                                                    GetAvailableBenefitsCountRequest(
                                                        context,
                                                        "",
                                                        object :
                                                            GetAvailableBenefitsCountRequest.Listener {
                                                            override fun onSuccess(
                                                                availableBenefitsCount: String
                                                            ) {
                                                                // UI work is posted to the main thread through the
                                                                // fragment's activity. If the fragment is detached,
                                                                // the redraw and badge update are skipped.
                                                                this@PointCardFragment.activity?.runOnUiThread {
                                                                    setupView()
                                                                    // Sets the navigation badge at index 1 to the count
                                                                    // string returned by the request.
                                                                    NavigationBar.setBadgeCount(
                                                                        1,
                                                                        availableBenefitsCount
                                                                    )
                                                                    ProgressBar.hidden()
                                                                }
                                                            }
                                                        })
                                                }
                                            })
                                    }
                                },
                                musicPlayer,
                                checkPointName,
                                explanation = explanation,
                                anquete = anquet)
                            scalePopupView.show(childFragmentManager, null)
                        }
                    }
                })
        }

        (activity as? AppCompatActivity)?.let { activity ->
            ProgressBar.show()

            // In debug mode the guard popup is shown and the flow stops, so no GPS check or stamp
            // request is made.
            if (GuardUnit.isDebugMode(activity)) {
                GuardUnit.guardPopup(activity)
                return
            }

            // postStamp runs only after GPS reports success. It sends action "qr" with no section
            // id and the last scanned QR value.
            GPS.start(
                appCompatActivity = activity,
                requestCode = Permission.PERMISSION_REQUEST_CODE_GPS_POINT_CARD,
                listener = object : GPS.Listener {
                    override fun onSuccess() {
                        ProgressBar.hidden()
                        val actionType: String = "qr"
                        val sectionId: Int? = null
                        postStamp(activity, actionType, sectionId, QRCodeReaderDialog.qrCode)
                        return
                    }
                },
                false
            )
        }
    }

    /**
     *
     * point_card_list更新処理
     *
     */
    fun getPointCardListRequest(
        context: Context?,
        rallyId: String,
        type: String,
        groupFlag : String,
        listener: RequestListener
    ) {
        // Only the success path is handled here. The fetched handle becomes the fragment's handle.
        GetPointCardListRequest(context, rallyId, type, object : GetPointCardListRequest.Listener {
            override fun onSuccess(pointCardHandle: PointCardHandle) {
                // The response handle gets the request type, because setupView's stock check and
                // the saved state both read cardType.
                pointCardHandle.cardType = type
                this@PointCardFragment.pointCardHandle = pointCardHandle
                // groupFlag is set from the argument after the swap, overriding whatever the
                // fetched handle held.
                this@PointCardFragment.pointCardHandle.groupFlag = groupFlag
                // The listener is called only after the field has been replaced, so callers that
                // redraw or navigate see the new data.
                listener.onSuccess()
            }
        })
    }

    /**
     *
     * ラリーID・スタンプカードの行数・グループフラグを保存する
     *
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Writes the values that onCreate reads back on recreation. The line size is saved without
        // an argument through BundleManager.
        super.onSaveInstanceState(savedInstanceState)
        val bundleManager = BundleManager(savedInstanceState)
        bundleManager.saveRallyId(pointCardHandle.rallyId)
        bundleManager.saveStampCardLineSize()
        bundleManager.saveGroupFlag(pointCardHandle.groupFlag)
        // Uses the same "card_type" key that onCreate reads.
        savedInstanceState.putString("card_type", pointCardHandle.cardType)
    }

    /**
     * onSuccess returns Unit?, so an implementation can return the result of
     * activity?.runOnUiThread directly.
     */
    interface RequestListener {
        fun onSuccess(): Unit?
    }
}
