/*
 * Shows one rally's checkpoints as map markers and as a list built from distanceList, with a
 * bottom sheet that holds the selected checkpoint's details. The transaction and changeScreen
 * entry points write the rally settings into the companion stampCardHandle, then run
 * getCheckPointListRequest, and swap this fragment in only after that request chain finishes.
 * Later, onCreateView waits for the map and onViewCreated builds the controls through setupLayout,
 * first reloading the data when the fragment was restored or refreshChengeFlag is set. Marker taps
 * and deselection reach this class through GoogleMapManager callbacks, which fill or hide the
 * sheet. The companion values are shared by every instance and by other screens, and BundleManager
 * carries them across onSaveInstanceState and onCreate.
 */
package jp.co.norratro.furari.map

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.GroupBar
import jp.co.norratro.furari.customview.MapButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.customview.SearchButton
import jp.co.norratro.furari.customview.ShareButton
import jp.co.norratro.furari.dialog.SearchDialog
import jp.co.norratro.furari.fragment.home.CheckPointDetailFragment
import jp.co.norratro.furari.fragment.home.HistoryCardFragment
import jp.co.norratro.furari.fragment.home.PointCardFragment
import jp.co.norratro.furari.fragment.home.RallyDetailFragment
import jp.co.norratro.furari.fragment.home.StampCardFragment
import jp.co.norratro.furari.handle.CheckPointListHandle
import jp.co.norratro.furari.handle.PointCardHandle
import jp.co.norratro.furari.okhttp.api.GetCheckPointListRequest
import jp.co.norratro.furari.okhttp.api.GetGroupTagRequest
import jp.co.norratro.furari.okhttp.api.GetPointCardListRequest
import jp.co.norratro.furari.recyclerview.CheckPointDistanceRecyclerView
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.CheckpointDetailItemManager
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.Permission
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device

/** 地図フラグメント */
class MapFragment : Fragment() {

    /** 初回表示フラグ */
    private var farstFlag = true
    /** ボトムシート */
    private var bottomSheet: BottomSheetBehavior<LinearLayout>? = null
    /** Googleマップ */
    private var googleMap: GoogleMap? = null
    /** 地図の管理クラス */
    private var googleMapManager: GoogleMapManager? = null
    /** チェックポイント詳細表示の管理クラス */
    var checkpointDetailItemManager: CheckpointDetailItemManager? = null
    /** 地図のカメラを保持 */
    private var mapCameraLastPosition: LatLng? = null
    /** タブレイアウトを選択されたらtrueを代入 */
    var tabLayoutFlag = false

    /**
     * Holds a View visibility constant for map_list_layout. The map button changes it,
     * onSaveInstanceState saves it, and onViewCreated applies it before setupLayout runs.
     */
    private var checkpointDistanceListShowFlag = View.GONE
    /**
     * Passed to PointCardFragment. getCheckPointListRequest replaces it whenever it fetches point
     * cards, and the card button may overwrite its rallyId and cardType for master rallies.
     */
    private var pointCardHandle = PointCardHandle() //カード用ハンドル
    /**
     * Set to the tapped marker's checkpoint name and saved with the instance state.
     */
    private var checkName = ""  //チェックポイント名
    /**
     * Copied from the last checkpoint-list response. setupMapButton opens the list only when this
     * is "1".
     */
    private var firstViewFlag = "0"    //1は最初にリストを表示
    /**
     * Copied from the last checkpoint-list response and passed to every new
     * GoogleMapManager.Setting.
     */
    private var clusteringFlag = "0"    //クラスタリング設定フラグ

    /**
     * These values live on the class, not on an instance, so they outlive a fragment and are
     * visible to other screens. A new instance starts from whatever the previous one left here
     * unless onCreate restores a saved copy.
     */
    companion object{
        /** チェックポインの一覧を保持とその他のデータ */
        var stampCardHandle = CheckPointListHandle()
        /** チェックポイントの選択されたモデルを保持 */
        @SuppressLint("StaticFieldLeak")
        var checkPointModel: CheckPointModel? = null
        /** 選択されたマーカーを保持 */
        var checkMarker: GoogleMapManager.MarkerItem? = null
        /** データが変更されるとtrueになり変更内容の地図を読み込みます */
        var refreshChengeFlag = false
        /** 選択されたラリーが履歴であればtrueとして扱います */
        var historyFlag = false
    }

    /** 外部の処理が終わった時に呼び出される */
    interface Listener { fun onSuccess() }

    /** 画面遷移処理 */
    fun transaction(context: Context?, rallyId: String, groupFlag: String, cardType: String, joinFlag : Boolean?): FragmentManager? {
        // Returns the manager right away, before any data has loaded. If the context is not an
        // AppCompatActivity, it returns null and does nothing else. The progress bar shown here is
        // hidden later, once the map is drawn.
        return (context as? AppCompatActivity)?.supportFragmentManager?.let { manager ->
            ProgressBar.show()
            stampCardHandle.rallyId = rallyId
            stampCardHandle.groupFlag = groupFlag
            stampCardHandle.groupTagPosition = 0
            // cardType and joinFlag must be set before the request starts, because
            // getCheckPointListRequest reads both to decide whether to also fetch point cards.
            stampCardHandle.cardType = cardType
            stampCardHandle.joinFlag = joinFlag
            // Clears the shared marker selection so it does not carry over into the newly chosen
            // rally.
            checkMarker = null
            getCheckPointListRequest(context, rallyId, "", groupFlag, object : Listener{
                override fun onSuccess() {
                    // Runs only after the group-tag, checkpoint and, when needed, point-card
                    // requests have all succeeded. The listener has no failure path, so a failed
                    // request leaves the current screen in place.
                    Transaction.replace(manager, this@MapFragment, "stamp_card_list")
                }
            })
            manager
        }
    }

    //画面遷移処理
    fun transaction(appCompatActivity: AppCompatActivity): FragmentManager {
        // Reloads with the rally and group flag already held in stampCardHandle. Unlike the other
        // overload, it neither shows the progress bar nor resets the group position, card type or
        // join flag.
        val manager = appCompatActivity.supportFragmentManager
        checkMarker = null
        getCheckPointListRequest(appCompatActivity, stampCardHandle.rallyId, "", stampCardHandle.groupFlag, object : Listener{
            override fun onSuccess() {
                Transaction.replace(manager, this@MapFragment, "stamp_card_list")
            }
        })
        return manager
    }

    //画面遷移処理
    fun changeScreen(context: Context?, rallyId: String, groupFlag: String, cardType: String): FragmentManager? {
        // Follows the same steps as transaction, but always marks the rally as joined and switches
        // screens with Transaction.change instead of replace.
        return (context as? AppCompatActivity)?.supportFragmentManager?.let { manager ->
            ProgressBar.show()
            stampCardHandle.rallyId = rallyId
            stampCardHandle.groupFlag = groupFlag
            stampCardHandle.groupTagPosition = 0
            stampCardHandle.cardType = cardType
            // Because joinFlag is forced to true, the card button is shown, and point cards are
            // fetched whenever cardType is not "0".
            stampCardHandle.joinFlag = true
            checkMarker = null
            getCheckPointListRequest(context, rallyId, "", groupFlag, object : Listener {
                override fun onSuccess() {
                    Transaction.change(manager, this@MapFragment, "stamp_card_list")
                }
            })
            manager
        }
    }

    /** fragment の生成処理 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            val bundle = BundleManager(it)
            // The saved handle replaces the shared companion handle, so the restored rally wins
            // over anything another instance wrote since.
            stampCardHandle = bundle.getCheckPointListHandle()
            checkName = bundle.getMapMarkerLastPosition()
            checkpointDistanceListShowFlag = bundle.getMapListVisibility()
            // Puts the saved user location back into GPS's global fields, which the first camera
            // move and showMyLocation read.
            bundle.getUserLastLocation().let {
                GPS.lastLatitude = it.first
                GPS.lastLongitude = it.second
            }
            // A non-null value here is later handed to GoogleMapManager.setup and then cleared.
            mapCameraLastPosition = bundle.getMapCameraLastPosition()
            // A saved model whose checkPointId is empty counts as no selection, so checkPointModel
            // becomes null.
            checkPointModel = bundle.getCheckPointDetailItem().takeIf { model -> model.checkPointId.isNotEmpty() }
            historyFlag = bundle.getHistoryFlag()
        }
    }

    /** fragment のレイアウトを生成 */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_map, container, false)
        /** 全体を通して表示される共通のグループバー表示 */
        setupGroupBar(fragmentView)

        /** リソースIDに基づいてフラグメントを返す */
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment
        // The map arrives asynchronously, after onViewCreated may already have run setupLayout
        // with googleMap still unset.
        mapFragment.getMapAsync { googleMaps ->
            googleMap = googleMaps
            // Markers are set up here when nothing is selected or a saved camera exists. When a
            // checkpoint is selected and there is no saved camera, the map is left untouched in
            // this callback.
            if (checkPointModel == null || mapCameraLastPosition != null) {
                if (savedInstanceState == null && farstFlag) {
                    // Runs only on the first showing of this instance, since setupGoogleMap sets
                    // farstFlag to false. It centers on the last GPS location at zoom 12 with no
                    // tilt or bearing, then draws and hides the progress bar.
                    googleMap?.moveCamera(CameraUpdateFactory
                            .newCameraPosition(CameraPosition(LatLng(GPS.lastLatitude.toDouble(), GPS.lastLongitude.toDouble()), 12.0f, 0.0f, 0.0f)))
                    checkLoadGoogleMap()
                } else if (savedInstanceState != null) {
                    // After a restore, the saved camera position held in mapCameraLastPosition is
                    // passed into the new GoogleMapManager.
                    setupGoogleMap()
                }
            }
        }
        return fragmentView
    }

    /** fragment のレイアウト設定 */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /** 一覧表示の表示状態を復元 */
        requireView().findViewById<FrameLayout>(R.id.map_list_layout).visibility = checkpointDistanceListShowFlag
        // On a fresh view with no pending change, stampCardHandle already holds the data loaded by
        // transaction or changeScreen. After a restore, or when refreshChengeFlag is set, the data
        // is fetched again first.
        if (savedInstanceState == null && !refreshChengeFlag) {
            setupLayout()
        } else {
            ProgressBar.show()
            getCheckPointListRequest(context, stampCardHandle.rallyId, stampCardHandle.groupId, stampCardHandle.groupFlag, object : Listener {
                /** 外部の処理が終わった時に呼び出される */
                override fun onSuccess() {
                    (activity)?.runOnUiThread {
                        // setupLayout touches views and must run on the UI thread. The callback
                        // thread of the request is not fixed by this code.
                        setupLayout()
                        ProgressBar.hidden()
                    }
                }
            })
        }
    }

    /** 各パーツ類の設定 */
    private fun setupLayout() {
        // A pending data change redraws the markers and clears the flag first. checkLoadGoogleMap
        // does nothing to the map while googleMap is still null.
        if (refreshChengeFlag) { checkLoadGoogleMap() }
        QrScanButton.hidden()   //QRボタンを無効化
        ShareButton.hidden()   //共有ボタンを無効化
        setupMapButton()    //地図とリストの切り替えボタン
        setupBottomSheet()  //ボトムシート設定
        /** 獲得スタンプ説明文設定 */
        requireView().findViewById<TextView>(R.id.map_stamp_text).text = Html().set(getString(R.string.text169))
        // scoreBoard and checkpointList read stampCardHandle, so they rely on the data having been
        // loaded before setupLayout is called.
        scoreBoard()
        searchButton()
        checkpointList()
        /** 現在地表示ボタンタップ */
        requireView().findViewById<ImageView>(R.id.map_user_location_button).setOnClickListener {
            showMyLocation(context)
        }
        //チェックポイント詳細画面へ遷移
        requireView().findViewById<FrameLayout>(R.id.map_detail_button).setOnClickListener {
            // Does nothing while no checkpoint is selected.
            checkPointModel?.let {
                // With tabLayoutFlag cleared, the next group-bar onClickItem only sets it back to
                // true instead of reloading (see setupGroupBar).
                tabLayoutFlag = false
                CheckPointDetailFragment().transaction(context, stampCardHandle.groupFlag, stampCardHandle.cardType, historyFlag, it)
            }
        }
        //カード画面へ遷移ボタン
        if (Device.language == "ja") {
            // Any device language other than "ja" gets the English image.
            requireView().findViewById<ImageView>(R.id.map_card_button).setImageResource(R.drawable.ic_change_card_screen_ja)
        } else {
            requireView().findViewById<ImageView>(R.id.map_card_button).setImageResource(R.drawable.ic_change_card_screen_en)
        }
        requireView().findViewById<ImageView>(R.id.map_card_button).setOnClickListener {
            //選択されたラリーに未参加だったら
            if (stampCardHandle.joinFlag == false) {
                // A rally that is not joined (false, not null) sets the detail dialog flag and
                // pops the top back-stack entry instead of opening a card.
                RallyDetailFragment.showDialogFlag = true
                activity?.supportFragmentManager?.popBackStack(null, 0)
            } else {
                // Checked in order: history, then stamp card, then point card. For example,
                // cardType "0" with masterRallyFlag true skips the stamp card and opens the point
                // card with the master-rally path.
                if (historyFlag) {
                    HistoryCardFragment().transaction(context, RallyDetailFragment.rallyDetailHandle)
                } else if (stampCardHandle.cardType == "0" && !stampCardHandle.masterRallyFlag) { // スタンプカードレイアウト
                    StampCardFragment().transaction(context, stampCardHandle.rallyId, stampCardHandle.groupFlag)
                } else {
                    if (stampCardHandle.masterRallyFlag) {
                        // For master rallies, rallyId and cardType are overwritten just before
                        // use, on top of whatever getCheckPointListRequest stored.
                        pointCardHandle.rallyId = stampCardHandle.rallyId
                        pointCardHandle.cardType = "api/stamp/get_master_rally_stampcard"
                    }
                    // ポイントカードレイアウト
                    pointCardHandle.groupFlag = stampCardHandle.groupFlag
                    PointCardFragment().transaction(context, pointCardHandle)
                }
            }
        }
        //参加状態が不明な場合はカードボタンを非表示
        if (stampCardHandle.joinFlag == null) {
            // The card button is hidden only when joinFlag is null. False still shows it, and
            // tapping it then leads back to the rally detail.
            requireView().findViewById<ImageView>(R.id.map_card_button).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.map_card_button).visibility = View.VISIBLE
        }
        //スワイプで地図再読み込み
        requireView().findViewById<SwipeRefreshLayout>(R.id.map_list_progress_bar).setColorSchemeColors(ContextCompat.getColor(requireView().findViewById<SwipeRefreshLayout>(R.id.map_list_progress_bar).context, R.color.color01))
        // Reloads the currently selected group, rebinds the list with a new click listener,
        // rebuilds the markers and stops the spinner. No search key is passed, so a previous
        // search filter is dropped.
        requireView().findViewById<SwipeRefreshLayout>(R.id.map_list_progress_bar).setOnRefreshListener {
            getCheckPointListRequest(context, stampCardHandle.rallyId, stampCardHandle.groupId, stampCardHandle.groupFlag, object : Listener {
                /** 外部の処理が終わった時に呼び出される */
                override fun onSuccess() {
                    (activity)?.runOnUiThread() {
                        // The list, the map rebuild and the spinner are all updated on the UI thread here.
                        view?.findViewById<CheckPointDistanceRecyclerView>(R.id.map_list)?.setup(stampCardHandle.distanceList, object : CheckPointDistanceRecyclerView.Listener {
                            // リストがタップされた時
                            override fun onClickItem(checkPointModel: CheckPointModel) {
                                tabLayoutFlag = false
                                CheckPointDetailFragment().transaction(context, stampCardHandle.groupFlag, stampCardHandle.cardType, historyFlag, checkPointModel)
                            }
                        })
                        // Each call builds a new GoogleMapManager from the freshly loaded
                        // stampCardHandle.
                        setupGoogleMap()
                        view?.findViewById<SwipeRefreshLayout>(R.id.map_list_progress_bar)?.let {
                            it.isRefreshing = false
                        }
                    }
                }
            })
        }

        //Android7.0以前のみ注意文言を表示
        requireView().findViewById<TextView>(R.id.map_text).visibility = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N){
            // SDK_INT at or below N covers API 24 and lower.
            View.VISIBLE
        }
        else{
            View.GONE
        }
    }

    /** 全体を通して表示される共通のグループバー表示 */
    private fun setupGroupBar(view: View) {
        // The bar starts at the saved tab position and group id. Every tab event comes back
        // through onClickItem.
        view.findViewById<GroupBar>(R.id.map_group_bar).setup(stampCardHandle.groupTagPosition, stampCardHandle.groupId, stampCardHandle.groupList , object : GroupBar.Listener { // タブアイテムボタン表示
            // カードリストアイテムのタブ選択
            override fun onClickItem(selectPosition: Int, groupId: String) {
                // Reloads only while tabLayoutFlag is true. Otherwise the event just re-arms the
                // flag, so the first event after the flag is cleared never triggers a load.
                if (tabLayoutFlag) {
                    ProgressBar.show()
                    // Loads the chosen group. The request sets groupId again only once the group
                    // tags arrive.
                    getCheckPointListRequest(context, stampCardHandle.rallyId, groupId, stampCardHandle.groupFlag, object : Listener{
                        /** 外部の処理が終わった時に呼び出される */
                        override fun onSuccess(){
                            (activity)?.runOnUiThread {
                                scoreBoard()
                                // Moves the camera to its own current target. The later
                                // setupGoogleMap call then redraws the markers for the new group.
                                googleMap?.let { googleMap ->
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(googleMap.cameraPosition.target.latitude, googleMap.cameraPosition.target.longitude)))
                                }
                                // The sheet is hidden before the markers are rebuilt for the newly
                                // selected group.
                                bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                                setupGoogleMap()
                                scoreBoard()
                                // Only the adapter is replaced, so the click listener set earlier
                                // by checkpointList stays in place.
                                view.findViewById<CheckPointDistanceRecyclerView>(R.id.map_list).setupAdapter(stampCardHandle.distanceList)
                                // Clears any pending change, so setupLayout will not redraw again
                                // for it.
                                refreshChengeFlag = false
                                ProgressBar.hidden()
                            }
                        }
                    })
                    // These are set right after the request starts, without waiting for it to
                    // finish, so the bar position changes even if the request never completes.
                    stampCardHandle.groupId = groupId
                    stampCardHandle.groupTagPosition = selectPosition
                } else {
                    tabLayoutFlag = true
                }
            }
        })
    }

    /** リストに変えるボタン */
    private fun setupMapButton() {
        // first is the icon shown while the map is visible; second is the icon shown while the
        // list is visible.
        val changeMapListIcon = if (Device.language == "ja"){
            Pair(R.drawable.ic_change_list_ja, R.drawable.ic_change_map_ja)
        } else {
            Pair(R.drawable.ic_change_list_en, R.drawable.ic_change_map_en)
        }
        // The starting icon follows the list visibility that onViewCreated restored.
        MapButton.setIcon(if (requireView().findViewById<FrameLayout>(R.id.map_list_layout).visibility == View.GONE) changeMapListIcon.first else changeMapListIcon.second)
        MapButton.show(object : MapButton.Listener { // 地図掲示ボタンを表示、これをタップするとリストに画面が切り替わる
            // リストに変えるボタンがタップされた時
            override fun onClick() {
                if (requireView().findViewById<FrameLayout>(R.id.map_list_layout).visibility == View.VISIBLE) { // リストからマップのレイアウトに切り替わる
                    // The flag and the view change together, so onSaveInstanceState stores the
                    // visibility that is on screen.
                    checkpointDistanceListShowFlag = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.map_list_layout).visibility = View.GONE
                    MapButton.setIcon(changeMapListIcon.first)
                } else { // マップからリストのレイアウトに切り替わる
                    checkpointDistanceListShowFlag = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.map_list_layout).visibility = View.VISIBLE
                    MapButton.setIcon(changeMapListIcon.second)
                }
            }
        })

        //最初にリストを表示設定だった場合はリストを表示
        if(firstViewFlag == "1"){
            // Forces the list open on every setupLayout call when the server asks for it.
            // checkpointDistanceListShowFlag is left as it was.
            requireView().findViewById<FrameLayout>(R.id.map_list_layout).visibility = View.VISIBLE
            MapButton.setIcon(changeMapListIcon.second)
        }
    }

    /** ボトムシート設定 */
    private fun setupBottomSheet()  = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.map_bottom_sheet)).apply {
        // Kept so the marker callbacks and data reloads can hide or expand the sheet later.
        bottomSheet = this
        // Hides the sheet when nothing is selected or the selected name is empty.
        if (checkPointModel == null || checkPointModel?.checkPointName == "") {
            bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }

        requireView().findViewById<LinearLayout>(R.id.map_bottom_sheet).visibility = View.VISIBLE

        /** 選択中のチェックポイント詳細を表示 */
        checkPointModel?.let { model ->
            Glide.with(requireView().findViewById<ImageView>(R.id.map_detail_image).context).load(ImageManager.discriminationUrl(context, model.imageUrlLeft, model.imageUrlLeftTimeStamp))
                    .into(requireView().findViewById<ImageView>(R.id.map_detail_image))
            // A selected model fills the sheet's image, distance text and detail manager, using
            // the same steps as the marker-tap callback in setupGoogleMap.
            requireView().findViewById<TextView>(R.id.map_destance).text = getString(R.string.text170, model.distane)
            /** チェックポイント詳細表示の管理クラスを代入 */
            checkpointDetailItemManager = CheckpointDetailItemManager(model, childFragmentManager, requireView().findViewById<TextView>(R.id.map_title),
                    requireView().findViewById<TextView>(R.id.map_detail_description), null, requireView().findViewById<View>(R.id.map_detail_method_button_space), requireView().findViewById<FrameLayout>(R.id.map_method_button), null,
                    null, null, null, null, null,
                    null, null, null, requireView().findViewById<View>(R.id.map_coupon), null, historyFlag, Permission.PERMISSION_REQUEST_CODE_GPS_MAP, Permission.PERMISSION_REQUEST_CODE_CAMERA_MAP,
                    {
                        // The first callback clears tabLayoutFlag. The second reloads the current
                        // group and rebuilds the whole layout.
                        tabLayoutFlag = false
                    }, { it ->
                ProgressBar.show()
                getCheckPointListRequest(context, stampCardHandle.rallyId, stampCardHandle.groupId, stampCardHandle.groupFlag, object : Listener{
                    /** 外部の処理が終わった時に呼び出される */
                    override fun onSuccess(){
                        (activity)?.runOnUiThread {
                            setupLayout()
                            ProgressBar.hidden()
                        }
                    }
                })
            })
            // Any non-null model, even one with an empty name, ends with the sheet expanded,
            // because this runs after the hide above.
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // This listener runs on every global layout, so the sheet height keeps following the map.
        // For example, a 1600 px map gives a 1000 px sheet (62.5 %).
        // The layout is requested again only when the height changes, else each pass would start the next.
        requireView().findViewById<FrameLayout>(R.id.map_layout)?.viewTreeObserver?.addOnGlobalLayoutListener {
            // The listener stays on the window's observer after this screen is left.
            if (view == null) return@addOnGlobalLayoutListener
            requireView().findViewById<LinearLayout>(R.id.map_bottom_sheet)?.layoutParams?.let {
                val height = (requireView().findViewById<FrameLayout>(R.id.map_layout).height * 0.625).toInt()
                if (it.height == height) return@addOnGlobalLayoutListener
                it.height = height
            }
            requireView().findViewById<LinearLayout>(R.id.map_bottom_sheet)?.requestLayout()
        }
    }

    /** チェックポイントデータを読み込み */
    private fun checkLoadGoogleMap() {
        // The order matters: markers are drawn, the pending-change flag is cleared, and only then
        // is the progress bar hidden.
        setupGoogleMap()
        refreshChengeFlag = false
        ProgressBar.hidden()
    }

    /** Google map セットアップ */
    private fun setupGoogleMap(it: List<CheckPointModel>? = null) {
        // Does nothing until both a context and the map exist. In that case farstFlag and
        // mapCameraLastPosition stay unchanged.
        context?.let { context ->
            googleMap?.let { googleMaps ->
                it?.let {
                    // A given list replaces mapList before the manager reads the handle.
                    stampCardHandle.mapList = it
                }
                googleMapManager = GoogleMapManager(GoogleMapManager.Setting(context, googleMaps, clusteringFlag, stampCardHandle))
                // The first callback handles deselection. The second receives the tapped model and
                // its position.
                googleMapManager?.setup({
                    // Deselection clears the shared selection, so the detail button and
                    // onSaveInstanceState both see no checkpoint.
                    checkPointModel = null
                    bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                }, {model, latLng ->
                    checkName = model.checkPointName
                    // The name and model are both kept so they can be saved and restored. The
                    // sheet is then refilled for this checkpoint.
                    checkPointModel = model //チェックしたモデルを設定
                    Glide.with(requireView().findViewById<ImageView>(R.id.map_detail_image).context).load(ImageManager.discriminationUrl(context, model.imageUrlLeft, model.imageUrlLeftTimeStamp)).into(requireView().findViewById<ImageView>(R.id.map_detail_image))
                    requireView().findViewById<TextView>(R.id.map_destance).text = getString(R.string.text170, model.distane)
                    /** チェックポイント詳細表示の管理クラスを代入 */
                    checkpointDetailItemManager = CheckpointDetailItemManager(model, childFragmentManager, requireView().findViewById<TextView>(R.id.map_title),
                            requireView().findViewById<TextView>(R.id.map_detail_description), null, requireView().findViewById<View>(R.id.map_detail_method_button_space), requireView().findViewById<FrameLayout>(R.id.map_method_button), null,
                            null, null, null, null, null,
                            null, null, null, requireView().findViewById<View>(R.id.map_coupon), null, historyFlag, Permission.PERMISSION_REQUEST_CODE_GPS_MAP, Permission.PERMISSION_REQUEST_CODE_CAMERA_MAP,
                            { tabLayoutFlag = false }, { it ->
                        ProgressBar.show()
                        getCheckPointListRequest(context, stampCardHandle.rallyId, stampCardHandle.groupId, stampCardHandle.groupFlag, object : Listener{
                            /** 外部の処理が終わった時に呼び出される */
                            override fun onSuccess(){
                                (activity)?.runOnUiThread {
                                    setupLayout()
                                    ProgressBar.hidden()
                                }
                            }
                        })
                    })
                    // Expands the sheet only after its contents have been replaced.
                    bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                }, mapCameraLastPosition)
                /** 初期フラグを無効に設定 */
                farstFlag = false
                // Setting farstFlag to false stops later onCreateView calls from re-centering on
                // GPS. Clearing the saved camera stops later redraws from jumping back to it.
                mapCameraLastPosition = null
            }
        }
    }

    /** チェックポイントデータ読み込み */
    private fun getCheckPointListRequest(context: Context?, rallyId: String, groupId: String, groupFlag: String, listener: Listener, search: String = "") {
        // The requests run one after another: group tags, then checkpoints, then point cards only
        // when needed. listener.onSuccess is reached only at the end of the chain, and no step
        // here reports a failure.
        GetGroupTagRequest(context, rallyId, groupFlag, object : GetGroupTagRequest.Listener { //グループタグリストを取得
            /** 外部の処理が終わった時に呼び出される */
            override fun onSuccess(groupList: List<GroupBar.GroupModel>?) {
                // The group fields are written only once the tags have arrived, so a failed tag
                // request leaves the previous group in place.
                stampCardHandle.groupId = groupId
                stampCardHandle.groupFlag = groupFlag
                stampCardHandle.groupList = groupList
                GetCheckPointListRequest(context, rallyId, groupId, true, false, object : GetCheckPointListRequest.Listener {
                    /** 外部の処理が終わった時に呼び出される */
                    override fun onSuccess(masterRallyFlag: Boolean, pointSystemFlag: Boolean, maxPoint: String, points: String, pointType: String,
                                           firstViewFlg:String, clusteringFlg:String, checkpointList: List<CheckPointModel>, mapList: List<CheckPointModel>, distanceList: List<CheckPointModel>) {
                        // Every field below is overwritten by each response, including a search
                        // response, so stampCardHandle always reflects the last successful load.
                        firstViewFlag = firstViewFlg
                        clusteringFlag = clusteringFlg
                        stampCardHandle.rallyId = rallyId
                        stampCardHandle.maxPoint = maxPoint
                        stampCardHandle.points = points
                        stampCardHandle.pointType = pointType
                        stampCardHandle.mapList = mapList
                        stampCardHandle.distanceList = distanceList
                        stampCardHandle.masterRallyFlag = masterRallyFlag
                        stampCardHandle.systemPointFlag = pointSystemFlag
                        // For example, cardType "1" with joinFlag true fetches point cards. A
                        // joinFlag of null or false, or cardType "0", goes straight to
                        // listener.onSuccess.
                        if (stampCardHandle.cardType != "0" && stampCardHandle.joinFlag == true) {
                            GetPointCardListRequest(context, rallyId, "api/stamp/get_stampcard", object : GetPointCardListRequest.Listener{
                                override fun onSuccess(pointCardHandle: PointCardHandle) {
                                    // Replaces the handle the card button later passes on to
                                    // PointCardFragment.
                                    this@MapFragment.pointCardHandle = pointCardHandle
                                    listener.onSuccess()
                                }
                            })
                        } else {
                            listener.onSuccess()
                        }
                    }
                }, true, search)
            }
        })
    }

    /** マップの再読み込み */
    fun setupMap() = (view)?.also { view ->
        setupGroupBar(view)
        setupGoogleMap()
    }

    /** 検索ボタン表示 */
    private fun searchButton() {
        /** 検索フォームボタン */
        SearchButton.show {
            // The entered key is passed as the search argument, so the lists in stampCardHandle
            // hold only the results for that key.
            SearchDialog({searchKey ->
                ProgressBar.show()
                getCheckPointListRequest(context, stampCardHandle.rallyId, stampCardHandle.groupId, stampCardHandle.groupFlag, object : Listener { // リストレイアウト
                    /** 外部の処理が終わった時に呼び出される */
                    override fun onSuccess() {
                        (activity)?.runOnUiThread {
                            // The shared marker and the sheet are both cleared, because the
                            // earlier selection may not be among the results.
                            checkMarker = null
                            bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                            setupGoogleMap()
                            (view)?.let {
                                // Only the adapter is swapped, keeping the list's existing click
                                // listener.
                                it.findViewById<CheckPointDistanceRecyclerView>(R.id.map_list)?.setupAdapter(stampCardHandle.distanceList)
                            }
                            ProgressBar.hidden()
                        }
                    }
                }, searchKey)
            }, getString(R.string.text260), getString(R.string.text261)).show(childFragmentManager, null)
        }
    }

    /** 獲得した点数を表記 */
    private fun scoreBoard() {
        // Master rallies hide the whole count layout. Nothing in this method makes that layout
        // visible again.
        if (stampCardHandle.masterRallyFlag) {
            requireView().findViewById<LinearLayout>(R.id.map_count_layout).visibility = View.GONE
        } else {
            if (stampCardHandle.maxPoint == "0") { // 0のときは取得スタンプ欄を表示させない
                // INVISIBLE keeps the row's space on screen. For example, a maxPoint of "0" leaves
                // a blank area.
                requireView().findViewById<TextView>(R.id.map_stamp_count).visibility = View.INVISIBLE
            } else {
                // ポイントカードかスタンプカードか判別
                if (stampCardHandle.cardType == "1") {
                    // cardType "1" shows points with pointType under the text168 unit.
                    requireView().findViewById<TextView>(R.id.map_stamp_count_unit).text = getString(R.string.text168)
                    requireView().findViewById<TextView>(R.id.map_stamp_count).text = Html().set(context?.getString(R.string.text175, stampCardHandle.points, stampCardHandle.pointType) ?: "")
                } else {
                    //システムポイントフラグが有効
                    if(stampCardHandle.systemPointFlag){
                        // A stamp card with system points enabled uses the same points text under
                        // the text269 unit. Otherwise it shows points against maxPoint under
                        // text168.
                        requireView().findViewById<TextView>(R.id.map_stamp_count_unit).text = getString(R.string.text269)
                        requireView().findViewById<TextView>(R.id.map_stamp_count).text = Html().set(context?.getString(R.string.text175, stampCardHandle.points, stampCardHandle.pointType) ?: "")
                    }
                    else {
                        requireView().findViewById<TextView>(R.id.map_stamp_count_unit).text = getString(R.string.text168)
                        requireView().findViewById<TextView>(R.id.map_stamp_count).text = Html().set(context?.getString(R.string.text173, stampCardHandle.points, stampCardHandle.maxPoint) ?: "")
                    }
                }
                // Undoes the INVISIBLE that an earlier call may have set when maxPoint was "0".
                requireView().findViewById<TextView>(R.id.map_stamp_count).visibility = View.VISIBLE
            }
        }
    }

    /** チェックポイントのリスト作成 */
    private fun checkpointList() {
        // Tapping a list row clears tabLayoutFlag and opens that checkpoint's detail screen.
        requireView().findViewById<CheckPointDistanceRecyclerView>(R.id.map_list).setup(stampCardHandle.distanceList, object : CheckPointDistanceRecyclerView.Listener { // リストがタップされた時
            override fun onClickItem(checkPointModel: CheckPointModel) {
                tabLayoutFlag = false
                CheckPointDetailFragment().transaction(context, stampCardHandle.groupFlag, stampCardHandle.cardType, historyFlag, checkPointModel)
            }
        })
    }

    /** 現在地を表示 */
    fun showMyLocation(context: Context?) = (context as? AppCompatActivity)?.supportFragmentManager?.let { fragmentManager ->
        GPS.start(context as AppCompatActivity, 18, object : GPS.Listener {
            // Returns null and starts no GPS request when the context is not an AppCompatActivity.
            override fun onSuccess() {
                // A latitude of "0" skips the camera move.
                if (GPS.lastLatitude != "0") {
                    val _marker = LatLng(GPS.lastLatitude.toDouble(), GPS.lastLongitude.toDouble())
                    // Turns on the map's location layer and animates to zoom 16 at the new
                    // position.
                    googleMap?.isMyLocationEnabled = true
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(_marker, 16.0f))
                }
            }
        })
        fragmentManager
    }
    /** 地図ボタンを非表示 */
    override fun onDestroyView() {
        super.onDestroyView()
        // MapButton is shared outside this fragment, so it is hidden as soon as this view goes
        // away.
        MapButton.hidden()
    }

    /** 地図をクリア */
    override fun onDestroy() {
        super.onDestroy()
        // Removes every marker and shape from the map when the fragment itself is destroyed.
        googleMap?.clear()
    }

    /** Bundleに値を渡します */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = BundleManager(outState)
        bundle.saveHistoryFlag(historyFlag)  //履歴から遷移フラグを保存
        bundle.saveCheckPointListHandle(stampCardHandle)
        bundle.saveMapMarkerLastPosition(checkName)
        // Saves the GPS globals that getUserLastLocation in onCreate puts back.
        bundle.saveUerLastLocation()
        bundle.saveMapListVisibility(checkpointDistanceListShowFlag)
        // The camera is saved only when the map has loaded. onCreate restores it as
        // mapCameraLastPosition, which decides the first setup in onCreateView.
        googleMap?.let { googleMap ->
            bundle.saveMapCameraLastPosition(googleMap.cameraPosition.target.latitude, googleMap.cameraPosition.target.longitude)
        }
        // Saved only while a checkpoint is selected.
        checkPointModel?.let { checkPointDetailItem ->
            bundle.saveCheckPointDetailItem(checkPointDetailItem)
        }
    }
}
