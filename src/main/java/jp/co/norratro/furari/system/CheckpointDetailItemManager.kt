/*
 * Fills a checkpoint detail screen's views from one CheckPointModel and wires their tap actions;
 * everything is set up once, from the init block at construction. A stamp-button tap may first
 * offer a BottomSheetDialog choice, then passes a label string to action(), which opens a confirm
 * dialog, the QR reader, keyword entry or the imprint screen. The confirm and QR paths set apiType
 * and then call certification(). certification() checks debug mode and GPS, posts the stamp
 * request through LoadingDialog, and then shows either a rally confirmation or a ScaleDialog
 * followed by a benefit-count refresh. apiType is the only state shared between those entry points
 * and certification(), so it must be set before certification runs. The image button asks for
 * camera and storage permission, then offers camera capture, a file pick, or clearing through
 * onPicture.
 */
package jp.co.norratro.furari.system

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import java.util.Locale

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.SwipePagerView
import jp.co.norratro.furari.dialog.BottomSheetDialog
import jp.co.norratro.furari.dialog.CameraDialog
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.LoadingDialog
import jp.co.norratro.furari.dialog.QRCodeReaderDialog
import jp.co.norratro.furari.dialog.ScaleDialog
import jp.co.norratro.furari.fragment.home.ImprintFragment
import jp.co.norratro.furari.fragment.home.KeyWordFragment
import jp.co.norratro.furari.fragment.home.PointCardFragment
import jp.co.norratro.furari.fragment.home.RallyDetailFragment
import jp.co.norratro.furari.fragment.home.StampCardFragment
import jp.co.norratro.furari.handle.RallyDetailHandle
import jp.co.norratro.furari.map.MapFragment
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetAvailableBenefitsCountRequest
import jp.co.norratro.furari.okhttp.api.GetRallyDetailRequest
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.recyclerview.model.SwipeModel
import jp.co.norratro.furari.user.Device

private const val GET_STAMP_BUTTON_DIGITAL_STAMP = "1"

/**
 * Compared with stampMethodFlag in button(); a match picks the text26 label, which action() routes
 * to the QR reader.
 */
private const val GET_STAMP_BUTTON_QR = "2"

/**
 * Compared with stampMethodFlag in button(); a match picks the text123 label, which action()
 * routes to the confirm-then-certify path.
 */
private const val GET_STAMP_BUTTON_GPS = "3"

private const val GET_STAMP_BUTTON_KEYWORD = "4"

private const val GET_STAMP_BUTTON_KEYWORD_AND_GPS = "5"

/**
 * Apart from apiType, the class keeps no state of its own. Each nullable view is skipped when
 * absent, so a layout may leave out any optional section.
 */
class CheckpointDetailItemManager(
    private val checkpointModel: CheckPointModel,
    private val fragmentManager: FragmentManager,
    private val nameView: TextView,
    private val descriptionView: TextView,
    private val lineView: View? = null,
    private val methodButtonSpace: View? = null,
    private val methodButton: FrameLayout,
    // レイアウト
    private val ereaLayout: LinearLayout? = null,
    private val telLayout: LinearLayout? = null,
    private val urlLayout: LinearLayout? = null,
    private val timeLayout: LinearLayout? = null,
    private val holidayLayout: LinearLayout? = null,
    private val conditionLayout: LinearLayout? = null,
    private val benefitLayout: LinearLayout? = null,
    private val remarkLayout: LinearLayout? = null,
    private val couponLayout: CouponLayout? = null,
    private val couponView: View? = null,
    private val changeImageButton: ImageView? = null,
    // フラグ
    private val historyFlag: Boolean,
    // 各種コード
    private val gpsPermissionCode: Int,
    private val cameraPermissionCode: Int,
    // 各種処理
    private val onClickItem: () -> Unit = {},
    private val onCertification: (certificationFlag: Boolean) -> Unit = {},
    /**
     * ユーザーが撮影した画像データとファイルパスを生成して返す
     *
     * @param bitmap 画像データ
     * @param filePath ファイルパス
     */
    private val onPicture: (bitmap: Bitmap?, filePath: String) -> Unit = { _, _ -> },
    /**
     * クーポン利用ボタンをクリックしたとき、カード類のオーバーライドに処理を送る
     *
     * @param posi クーポン一覧の位置
     * @param couponModel 対象のクーポンデータ
     */
    private val onClickCouponUseButton: (posi: Int, couponModel: SwipeModel) -> Unit = { _, _ -> }

) {

    // スタンプ押印APIの種別
    private var apiType = ""

    // Constructing the manager is enough to fill and wire every passed view, so the model must
    // already be complete when the manager is created.
    init {
        nameView.text = checkpointModel.checkPointName
        AutoLink.isLink(descriptionView, checkpointModel.description)
        methodButton()
        changeImageButton()
        items()
        remark(checkpointModel.remarks)
        isShowCoupon()
    }

    /**
     * 進めるボタンの設定
     */
    private fun methodButton() {
        // Passing the checkpoint-detail GPS request code changes one rule: an already imprinted
        // stamp (inprintStampFlag "1") still shows the button, so the stored stamp can be viewed
        // again.
        when (Permission.PERMISSION_REQUEST_CODE_GPS_CHECKPOINT_DETAIL == gpsPermissionCode) {
            true -> {
                when {
                    checkpointModel.inprintStampFlag == "1" -> button()
                    // Shows the button when the rally has not ended, joinFlag is "4",
                    // prohibitedFlag is not "1", stampMethodFlag is not "0" and history mode is
                    // off; if any condition fails, the button is hidden.
                    !checkpointModel.rallyEndFlag && checkpointModel.joinFlag == "4" && checkpointModel.prohibitedFlag != "1" && checkpointModel.stampMethodFlag != "0" && !historyFlag -> button()
                    else -> methodButton.visibility = View.GONE
                }
            }

            else -> {
                // Uses the same conditions but also requires that no stamp is imprinted, so with
                // any other request code an imprinted checkpoint hides the button.
                when {
                    // スタンプ未設置フラグ
                    !checkpointModel.rallyEndFlag && checkpointModel.joinFlag == "4" && checkpointModel.prohibitedFlag != "1" && checkpointModel.stampMethodFlag != "0" && checkpointModel.inprintStampFlag != "1" && !historyFlag -> button()
                    else -> methodButton.visibility = View.GONE
                }
            }
        }
    }
    // Reveals the button and its spacer, and decides on each click whether to replay the imprinted
    // stamp or start a stamping method.
    private fun button() {
        methodButtonSpace?.visibility = View.VISIBLE
        methodButton.visibility = View.VISIBLE
        methodButton.setOnClickListener {
            when {
                // The MusicPlayer is set up with the clicked view's context and the model's
                // musicUrl before the dialog opens; popup and reset messages are passed empty.
                checkpointModel.inprintStampFlag == "1" -> ScaleDialog(imageUrl = checkpointModel.inprintStampImage, imageTimeStamp = checkpointModel.inprintStampImageTimeStamp, paddingFlag = true, popupMessage = "", resetMessage = "", listener = null, musicPlayer = MusicPlayer().apply { setup(context = it.context, url = checkpointModel.musicUrl) }, explanation = checkpointModel.explanation).show(fragmentManager, null)
                else -> {
                    val context = methodButton.context
                    // digitalCard holds the text27 label only when digitalStampFlag is "1". An
                    // empty string means no digital alternative, which is what the check below
                    // tests.
                    val digitalCard = if (checkpointModel.digitalStampFlag == "1") context.getString(R.string.text27) else ""
                    // stampMethodFlag "3" maps to text123 and "2" to text26; any other value falls
                    // back to text107, which action() treats as keyword entry.
                    val method = when {
                        checkpointModel.stampMethodFlag == GET_STAMP_BUTTON_GPS -> context.getString(R.string.text123)
                        checkpointModel.stampMethodFlag == GET_STAMP_BUTTON_QR -> context.getString(R.string.text26)
                        else -> context.getString(R.string.text107)
                    }
                    // onClickItem runs on every non-imprinted click, before any dialog or screen
                    // change.
                    onClickItem()

                    // Without a digital option the method runs at once. Otherwise the sheet offers
                    // both labels and action() receives the chosen one; choosing text27 matches
                    // none of action()'s cases, so it opens ImprintFragment.
                    when (digitalCard == "") {
                        true -> action(context, method)
                        false -> BottomSheetDialog(method, digitalCard, object : BottomSheetDialog.Listener {
                            override fun onApproval(selectButton: String) {
                                action(context, selectButton)
                            }
                        }).show(fragmentManager, null)
                    }
                }
            }
        }
    }
    // Dispatches by comparing the label text with the same string resources button() used, so the
    // labels text123, text26 and text107 must stay distinct from each other and from text27.
    private fun action(context: Context, method: String) {
        when (method) {
            // 確認後、認証を行う
            context.getString(R.string.text123) -> {
                // Only the dialog's onApproval sets apiType to the card QR endpoint path and runs
                // certification() with the default startGpsFlag of true.
                ConfirmDialog(false, title = context.getString(R.string.text65), okButtonText = context.getString(R.string.text122), closseButtonText = context.getString(R.string.text60), listener = object : ConfirmDialog.Listener { override fun onApproval(text: String) {
                    apiType = "api/stamp/stamping_rally_card_qr"
                    certification(context)
                }}).show(fragmentManager, null)
            }

            // QRコードリーダーを表示
            context.getString(R.string.text26) -> {
                // The QR reader sets apiType to "qr" itself when a scan succeeds.
                showQrCodeReader(context)
            }

            // キーワード入力に遷移
            context.getString(R.string.text107) -> {
                // Keyword entry receives the whole model; nothing here sets apiType.
                KeyWordFragment().transaction(context = context, checkPointModel =  checkpointModel)
            }
            else -> { ImprintFragment().transaction(context = context, checkPointModel = checkpointModel) }
        }
    }

    /**
     * 対象の各種項目を設定
     */
    private fun items() {
        // layouts and items are parallel lists indexed together: 0 area, 1 tel, 2 url, 3 time, 4
        // holiday, 5 condition, 6 benefits. The loop runs over layouts.indices, and a null layout
        // is skipped.
        val layouts = mutableListOf(ereaLayout, telLayout, urlLayout, timeLayout,holidayLayout, conditionLayout, benefitLayout)
        val items = mutableListOf(checkpointModel.erea, checkpointModel.tel, checkpointModel.url, checkpointModel.time, checkpointModel.holiday, checkpointModel.stampCondition,  checkpointModel.benefits, checkpointModel.remarks)

        for (index in layouts.indices) {
            val layout = layouts[index] ?: continue

            // アイテムがなければ非表示
            when (items[index] == "" || items[index] == "null") {
                // An empty string and the literal text "null" both count as missing, and the row
                // is hidden.
                true -> layout.visibility = View.GONE
                // The area, tel and url rows are tappable. Their second child is either a TextView
                // that shows underlined text, or a LinearLayout whose first child shows the text
                // and whose second child calls ereaButton().
                false -> when (layout == ereaLayout || layout == telLayout || layout == urlLayout) {
                    true -> {
                        when (layout.getChildAt(1) is TextView) {
                            // Wraps the value in <u> tags before passing it to Html().set, so it
                            // displays underlined.
                            true -> (layout.getChildAt(1) as? TextView)?.text = Html().set("<u>${items[index]}</u>")
                            false -> {}
                        }
                        when (layout.getChildAt(1) is LinearLayout) {
                            true -> (layout.getChildAt(1) as? LinearLayout)?.let {
                                (it.getChildAt(0) as? TextView)?.text = items[index]
                                it.getChildAt(1)?.setOnClickListener { ereaButton() }
                            }
                            false -> {}
                        }
                        // The listener compares the tapped view with telLayout and urlLayout. The
                        // area row's outer layout has no tap action; only its inner child does.
                        layout.setOnClickListener {
                            when (it) {
                                telLayout -> telButton(items[index]!!)
                                urlLayout -> urlButton(items[index]!!)
                                else -> {}
                            }
                        }
                    }
                    // Other rows set their text only when the second child is a TextView; any
                    // other child type leaves the row visible but unchanged.
                    false -> when (val textView = layout.getChildAt(1)) {
                        is TextView -> textView
                        else -> null
                    }?.text = items[index]
                }
            }
        }
    }
    /**
     * エリア画像をダイアログ表示する
     */
    private fun ereaButton() {
        // A non-empty mapImage takes priority and opens in a ScaleDialog. Google Maps opens only
        // when mapImage is empty and both coordinates are present; otherwise the tap does nothing.
        when {
            // エリア画像を表示
            checkpointModel.mapImage != "" -> ScaleDialog(imageUrl = checkpointModel.mapImage, imageTimeStamp = checkpointModel.mapImageTimeStamp, paddingFlag = false, popupMessage = "", resetMessage = "", listener = null).show(fragmentManager, null)
            // Google Mapを起動して経路検索
            checkpointModel.mapImage == "" && checkpointModel.latitude != "" && checkpointModel.longitude != "" -> openGoogleMap(checkpointModel)
        }
    }
    private fun openGoogleMap(checkPointModel: CheckPointModel) {
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            // Names the Maps activity explicitly instead of letting the system choose a handler
            // for the view intent.
            setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
            // The start point is the last position held in GPS.lastLatitude/lastLongitude and the
            // destination is the checkpoint's coordinates; each value is inserted as text through
            // %s.
            data = Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s&dirflg=%s", GPS.lastLatitude, GPS.lastLongitude, checkPointModel.latitude, checkPointModel.longitude, "w"))
        }
        // The launch uses ereaLayout's context, so nothing starts when ereaLayout is null.
        ereaLayout?.apply { context?.startActivity(intent) }
    }
    /**
     * 電話アプリを起動
     *
     * @param tel 電話番号
     */
    private fun telButton(tel: String) { telLayout?.run { context?.startActivity(Intent("android.intent.action.DIAL", Uri.parse("tel:$tel"))) } }
    /*
     * ブラウザを起動
     *
     * @param url URL
     */
    private fun urlButton(url: String) = Transaction.web(activity = urlLayout?.context as Activity, url = url)
    // Remarks are handled separately from items(): the row is set visible explicitly and its
    // second child gets AutoLink processing instead of plain text.
    private fun remark(remark: String) {
        when (remark == "" || remark == "null") {
            true -> remarkLayout?.visibility = View.GONE
            false -> {
                remarkLayout?.visibility = View.VISIBLE
                AutoLink.isLink(remarkLayout?.getChildAt(1) as? TextView, remark)
            }
        }
    }
    /**
     * クーポンレイアウトを表示
     */
    private fun isShowCoupon() {
        println("★${checkpointModel.rallyEndFlag}, ${checkpointModel.couponFlag}, ${checkpointModel.couponButtonType}, ${checkpointModel.couponPeriodFlag}, ${checkpointModel.joinFlag}")

        // couponView needs only couponFlag "1" with history off, while the pager below also needs
        // the rally not to have ended. So for an ended rally, couponView can be visible while the
        // coupon frame is hidden.
        couponView?.visibility = if (checkpointModel.couponFlag == "1" && !historyFlag) View.VISIBLE else View.GONE
        when (!checkpointModel.rallyEndFlag && checkpointModel.couponFlag == "1" && !historyFlag) {
            true -> {
                // INVISIBLE rather than GONE keeps the separator's space in the layout while the
                // coupons are shown.
                lineView?.visibility = View.INVISIBLE
                couponLayout?.frame?.visibility = View.VISIBLE
                couponLayout?.apply {
                    // The pager receives the coupon-use callback, the model's coupon list and the
                    // position stored in CouponLayout.
                    pager.show(onClickCouponUseButton, checkpointModel.couponList, posi)
                }
            }
            false -> {
                lineView?.visibility = View.VISIBLE
                couponLayout?.frame?.visibility = View.GONE
            }
        }
    }

    /**
     * QRコード画面を表示する
     */
    fun showQrCodeReader(context: Context) = QRCodeReaderDialog().show(context as Activity, cameraPermissionCode, fragmentManager, object : QRCodeReaderDialog.Listener {
        // 認証を行う
        override fun onSuccess() {
            // certification's result handling checks for "qr" to choose the rally confirmation
            // path and the server-supplied stamp image.
            apiType = "qr"
            // Passes false as startGpsFlag to GPS.start, whereas the confirm-dialog path uses the
            // default of true.
            certification(context, false)
        }
    })

    /**
     * 画像添付ボタンの設定
     */
    private fun changeImageButton() {
        // A Device.language of "ja" gets ic_photo; any other value gets ic_photo_en.
        val iconId = if (Device.language == "ja") R.drawable.ic_photo else R.drawable.ic_photo_en
        changeImageButton?.setImageResource(iconId)
        // INVISIBLE keeps the layout space but an invisible view receives no taps, so the button
        // is usable only once inprintStampFlag is "1".
        changeImageButton?.visibility = if (checkpointModel.inprintStampFlag == "1") View.VISIBLE else View.INVISIBLE
        changeImageButton?.setOnClickListener {
            showBottomSheet(it.context)
        }
    }

    /**
     * ストレージへアクセス許可済みか判定を行う
     *
     * @param activity 対象のActivity
     */
    private fun isStorageGranted(activity: AppCompatActivity) = when {
        // From API 33 (TIRAMISU) on, storage counts as granted without a request; earlier versions
        // check WRITE_EXTERNAL_STORAGE through Permission.confirmation with the photo request
        // code.
        Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT -> true
        else -> Permission.confirmation(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Permission.PERMISSION_REQUEST_CODE_CAMERA_CHECKPOINT_DETAIL_PHOTO)
    }

    /**
     * 画像ダイアログを表示する
     *
     * @param context Activity
     */
    fun showBottomSheet(context: Context) {
        // Camera is checked first, and && short-circuits, so storage is checked only after the
        // camera check passes. If either check returns false, no dialog is shown on this call. The
        // context must be an AppCompatActivity or the cast throws.
        when (Permission.confirmation(context as AppCompatActivity, Manifest.permission.CAMERA, Permission.PERMISSION_REQUEST_CODE_CAMERA_CHECKPOINT_DETAIL_PHOTO) && isStorageGranted(context)) {
            true -> {
                // The first sheet argument is "1" when an image path already exists and "0"
                // otherwise; an empty path and "null" both count as none.
                val addImagePath = if (checkpointModel.imagePath != "" && checkpointModel.imagePath != "null") "1" else "0"
                val dialog = BottomSheetDialog(addImagePath, "", object : BottomSheetDialog.Listener {
                    override fun onApproval(action: String) {
                        when {
                            // text228 opens the camera, text229 opens the file picker, and text230
                            // calls onPicture with a null bitmap and an empty path.
                            action == context.getString(R.string.text228) -> camera()
                            action == context.getString(R.string.text229) -> file()
                            action == context.getString(R.string.text230) -> onPicture(null, "")
                        }
                    }
                })

                dialog.show(fragmentManager, null)
            }
            false -> return
        }
    }
    /**
     * カメラ画像から設定する
     */
    private fun camera() {
        // methodButton's context is cast to Activity, so it must be one; the caller's onPicture
        // callback is passed straight to CameraDialog.
        methodButton.context.run {
            CameraDialog().show(onPicture = onPicture, activity = this as Activity, permissionCode = Permission.PERMISSION_REQUEST_CODE_CAMERA_CHECKPOINT_DETAIL_PHOTO, fragmentManager = this@CheckpointDetailItemManager.fragmentManager)
        }
    }
    /**
     * ファイルから設定する
     */
    private fun file() {
        // The result goes to the Activity under PERMISSION_REQUEST_CODE_CHECKPOINT_DETAIL_IMAGE.
        // The safe cast means a non-Activity context launches nothing.
        methodButton.context.run {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).also { it.type = "image/*" }.apply {
                action = Intent.ACTION_PICK
            }
            (this as? Activity)?.startActivityForResult(Intent.createChooser(intent, "Choose Photo"), Permission.PERMISSION_REQUEST_CODE_CHECKPOINT_DETAIL_IMAGE)
        }
    }

    /**
     * GPSの状態をチェックた後、QR認証を行う
     *
     * @param startGpsFlag GPS取得許否フラグ
     */
    fun certification(context: Context, startGpsFlag: Boolean = true): CheckPointModel {
        // The progress bar shown here is hidden in GPS onSuccess. In the debug-mode branch, only
        // guardPopup is shown and no stamp request is made.
        ProgressBar.show()

        (context as AppCompatActivity).let {
            // デバッグモードをチェックする
            when (GuardUnit.isDebugMode(it)) {
                true -> GuardUnit.guardPopup(it)
                else -> {
                    // GPSの状態をチェックする
                    GPS.start(context, gpsPermissionCode, object : GPS.Listener {
                        override fun onSuccess() {
                            // The progress bar is hidden before LoadingDialog takes over as the
                            // visible indicator for the stamp request.
                            ProgressBar.hidden()
                            // スタンプ押印APIを通信し、スタンプが押印された場合、スケールダイアログを表示する
                            val loadingDialog = LoadingDialog()
                            loadingDialog.show(fragmentManager, null)
                            // The request carries apiType, the rally and checkpoint ids, and the
                            // last scanned QRCodeReaderDialog.qrCode. apiType is the endpoint path
                            // on the confirm path and "qr" on the scan path.
                            loadingDialog.getStampRequest(apiType, checkpointModel.rallyId, checkpointModel.checkPointId, QRCodeReaderDialog.qrCode, object : LoadingDialog.Listener {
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
                                    // An empty cardType marks a rally result. Combined with a QR
                                    // scan, it offers to open that rally's detail instead of
                                    // showing a stamp.
                                    val rallyFlag = cardType.isEmpty()
                                    val qrFlag = "qr" == apiType

                                    when {
                                        rallyFlag && qrFlag -> {
                                            ConfirmDialog(false, title = popupMessage, okButtonText = it.getString(R.string.text221), closseButtonText = it.getString(R.string.text60), listener = object : ConfirmDialog.Listener { override fun onApproval(text: String) {
                                                ProgressBar.show()
                                                // On approval the detail is fetched by the returned
                                                // rallyId and stored in RallyDetailFragment's static
                                                // handle. The back stack is then popped to the
                                                // "rally_detail" entry; flag 0 keeps that entry
                                                // itself on the stack.
                                                GetRallyDetailRequest(context, rallyId, object : GetRallyDetailRequest.Listener {
                                                    override fun onSuccess(rallyDetailHandle: RallyDetailHandle) {
                                                        RallyDetailFragment.rallyDetailHandle = rallyDetailHandle
                                                        ProgressBar.hidden()

                                                        it.supportFragmentManager.popBackStack("rally_detail", 0)
                                                    }
                                                })
                                            } }).show(it.supportFragmentManager, null)
                                        }
                                        else -> {
                                            // Every other case plays the returned musicUrl.
                                            // ScaleDialog shows the server's stamp image and
                                            // timestamp for QR scans, and the model's imprint
                                            // image otherwise.
                                            val musicPlayer = MusicPlayer().apply { setup(context= context, url = musicUrl) }

                                            // スケールダイアログ
                                            ScaleDialog(
                                                imageUrl = if (qrFlag) stampImageUrl else checkpointModel.inprintStampImage,
                                                imageTimeStamp = if (qrFlag) stampImageTime else checkpointModel.inprintStampImageTimeStamp,
                                                paddingFlag = true,
                                                popupMessage = popupMessage,
                                                resetMessage = resetMessage,
                                                listener = object : ScaleDialog.Listener {
                                                    // After the stamp animation ends, the available
                                                    // benefit count is fetched, and the shared screen
                                                    // state is refreshed once it arrives.
                                                    override fun onEndAinmation() {
                                                        // 利用可能な特典数を取得
                                                        ProgressBar.show()
                                                        GetAvailableBenefitsCountRequest(context, "", object : GetAvailableBenefitsCountRequest.Listener {
                                                            override fun onSuccess(availableBenefitsCount: String) {
                                                                // For QR scans, showFlag is true only when the
                                                                // returned checkpoint name equals this model's name;
                                                                // scanning another checkpoint's code, for example,
                                                                // gives false. All other API types give true.
                                                                val showFlag = if (qrFlag) {
                                                                    checkpointModel.checkPointName == checkPointName
                                                                } else { true }
                                                                // マップ、スタンプ、ポイントカードをリセットさせる
                                                                StampCardFragment.refreshChengeListFlag = true
                                                                // These static flags tell the stamp card, point card
                                                                // and map screens to reload their lists on their
                                                                // next refresh.
                                                                PointCardFragment.refreshChengeListFlag = true
                                                                MapFragment.refreshChengeFlag = true
                                                                // MapFragment's current checkpoint, when one is set,
                                                                // is marked "1" or "0" according to showFlag.
                                                                MapFragment.checkPointModel?.inprintStampFlag = if (showFlag) "1" else "0"
                                                                // The benefits tab badge is set to the fetched count
                                                                // string as received.
                                                                NavigationBar.setBadgeCount(NavigationBar.SELECT_POSITION_BENEFITS, availableBenefitsCount)

                                                                ProgressBar.hidden()
                                                                // onCertification receives showFlag only after the
                                                                // badge and the refresh flags are updated and the
                                                                // progress bar is hidden.
                                                                onCertification(showFlag)

                                                                when (gpsPermissionCode) {
                                                                    1 -> {}
                                                                }
                                                            }
                                                        })
                                                    }
                                                },
                                                musicPlayer = musicPlayer,
                                                chackPointName=  checkPointName,
                                                anquete = anquet,
                                                explanation = explanation
                                            ).show(fragmentManager, null)
                                        }
                                    }
                                }
                            })
                        }
                    }, startGpsFlag)
                }
            }
        }
        // Returns the same model instance at once. The stamp request finishes later through
        // callbacks, so the returned model carries no result of it.
        return checkpointModel
    }

    // Bundles the coupon container, its pager, and the position handed to pager.show(); the class
    // is open, so it can be subclassed.
    open class CouponLayout(val frame: LinearLayout, val pager: SwipePagerView, val posi: Int)
}
