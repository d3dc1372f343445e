/*
 * Places checkpoint pins on a GoogleMap and steers its camera, either as plain markers or through
 * a ClusterManager, depending on setting.clusteringFlag. setup() first runs map() to set UI
 * options and click listeners. It then runs location(), which clears the map, collects checkpoints
 * with coordinates from info.mapList, sorts them by distance from the user's last position, adds
 * them and returns their bounds. Finally angle() moves the camera to those bounds or to a
 * remembered marker. On API 24 and below, limitFlag caps the pins at the 20 nearest and enables a
 * tap marker whose info window reruns location() around the tapped point. Clicks find their
 * CheckPointModel again by the "resourceNumber. checkPointName" title, and the chosen item is
 * shared through MapFragment.checkMarker so the next angle() call centres on it once.
 */
package jp.co.norratro.furari.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

import jp.co.norratro.furari.R
import jp.co.norratro.furari.handle.CheckPointListHandle
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.Permission

/**
 * Holds one map's pin and camera state; setting.context must be an AppCompatActivity, because
 * map() casts it unconditionally during setup().
 */
@SuppressLint("MissingPermission")
class GoogleMapManager(private val setting: Setting) {
    // ======================================================================
    // class declaration
    // ======================================================================
    class Setting(val context: Context, val map: GoogleMap, val clusteringFlag: String, val info: CheckPointListHandle)
    /**
     * Cluster item for one checkpoint. Its title is the key that the click handlers and the
     * renderer use to find the model again in info.mapList, so checkpoints sharing a title all
     * resolve to the first match.
     */
    inner class MarkerItem(private val checkPointModel: CheckPointModel, private val location: LatLng) : ClusterItem {
        override fun getPosition(): LatLng = location
        override fun getTitle(): String = checkPointModel.resourceNumber + ". " + checkPointModel.checkPointName
        override fun getSnippet(): String = checkPointModel.description
    }

    // ======================================================================
    // var declaration
    // ======================================================================
    private var limitFlag = false
    /**
     * Only the first angle() call fits the camera to all pins; later calls keep the user's view
     * unless a marker is pending or an angle is given.
     */
    private var firstFlag = true
    /**
     * Rebuilt from scratch on each location() call; holds (model, position) pairs sorted nearest
     * first.
     */
    private var locationList: MutableList<Pair<CheckPointModel, LatLng>>? = null
    /**
     * Recreated on every location() call in mode "1", right after map.clear() has removed the
     * previous markers.
     */
    private var clusterManager: ClusterManager<MarkerItem>? = null
    /**
     * Marker for the last tapped point on API 24 and below; it is removed before a new tap places
     * another.
     */
    private var tapMarker: Marker? = null

    // ======================================================================
    // public method
    // ======================================================================
    fun setup(onClickMap: () -> Unit, onClickMarker: (CheckPointModel, LatLng) -> Unit, angle: LatLng? = null) {
        // True on API 24 and below; it caps pins at 20, enables the tap marker, shrinks camera
        // paddings and disables the cluster click zoom.
        limitFlag = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N
        map(onClickMap, onClickMarker)
        // getUserLocation yields (0,0) when there is no position, and location() and distanceSort
        // treat that as no target, so the bounds then cover only the pins.
        angle(location(onClickMap, onClickMarker, getUserLocation()), angle)
    }

    // ======================================================================
    private fun map(onClickMap: () -> Unit, onClickMarker: (CheckPointModel, LatLng) -> Unit): GoogleMap {
        return setting.map.apply {
            // The my-location layer is enabled only when GPS.isStart's callback reports true and a
            // last latitude other than "0" exists.
            GPS.isStart({ if (it && GPS.lastLatitude != "0") isMyLocationEnabled = true }, setting.context as AppCompatActivity)
            isIndoorEnabled = false
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.isTiltGesturesEnabled = false
            uiSettings.isMapToolbarEnabled = false
            // Plain markers in mode "0" need their own click handling; in mode "1" the
            // ClusterManager's item listener does this instead, and other values get no marker
            // click listener.
            if (setting.clusteringFlag == "0") {
                setOnMarkerClickListener { marker ->
                    val check = setting.info.mapList.filter {
                        println("${it.resourceNumber}. ${it.checkPointName}\n${marker.title}")
                        "${it.resourceNumber}. ${it.checkPointName}" == marker.title
                    }
                    if (check.isNotEmpty()) {
                        MapFragment.checkMarker = MarkerItem(check[0], marker.position)
                        MapFragment.checkMarker?.let { item -> camera(item) }
                        onClickMarker(check[0], marker.position)
                    }
                    // Returning true consumes the click, so the map's default info window and
                    // centring do not run.
                    true
                }
            }
            setOnMapClickListener { latlog ->
                if (limitFlag) {
                    tapMarker?.remove()
                    tapMarker = addMarker(
                        MarkerOptions()
                            .position(latlog)
                            .title(setting.context.getString(R.string.text225))
                            .snippet(setting.context.getString(R.string.text226))
                    )
                    tapMarker?.showInfoWindow()
                    // Registered anew on each tap, replacing the previous listener. Clicking the
                    // info window rebuilds every pin sorted by distance from the tapped point, so
                    // with the 20-pin cap the 20 checkpoints nearest that point are shown.
                    setOnInfoWindowClickListener {
                        val builder = location(onClickMap, onClickMarker, latlog)
                        val dp = if (limitFlag) 80 else 120
                        val padding = ImageManager.dp(
                            (setting.context as AppCompatActivity).resources.displayMetrics.density,
                            dp
                        )
                        setting.map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder, padding))
                        // angle() gets no explicit target here, so after the first fit it moves
                        // nothing unless a marker is pending or refreshChengeFlag is set; the
                        // animation above does the actual move.
                        angle(builder)
                    }
                }
                // Runs for every map tap, including on newer systems where no tap marker is
                // placed.
                onClickMap()
            }
        }
    }

    // ======================================================================
    private fun location(onClickMap: () -> Unit, onClickMarker: (CheckPointModel, LatLng) -> Unit, target: LatLng): LatLngBounds {
        val builder = LatLngBounds.builder()
        locationList = null
        locationList = mutableListOf()
        // Clearing first removes every marker, including tapMarker and earlier cluster markers, so
        // each call redraws from scratch.
        setting.map.clear()
        if (setting.clusteringFlag == "1") {
            clusterManager = ClusterManager(setting.context, setting.map)
            cluster(onClickMap, onClickMarker)
        }
        // A latitude of exactly 0.0 stands for no location and is left out of the bounds.
        if (target.latitude != 0.0) {
            builder.include(target)
        }
        locationList?.let { list ->
            add(list)
            distanceSort(list, target)
            list.forEachIndexed { index, pair ->
                if (index < 20 || limitFlag == false) {
                    if (setting.clusteringFlag == "1") {
                        val mark = MarkerItem(pair.first, pair.second).also {
                            clusterManager?.addItem(it)
                        }
                    } else {
                        marker2(pair)
                    }
                    builder.include(pair.second)
                }
            }
        }
        // build() throws if nothing was included, that is with no usable point and no location
        // fix; the current camera target is used as the only point then.
        return runCatching { builder.build() }.getOrElse {
            LatLngBounds.builder().include(setting.map.cameraPosition.target).build()
        }
    }

    // ======================================================================
    private fun cluster(onClickMap: () -> Unit, onClickMarker: (CheckPointModel, LatLng) -> Unit): ClusterManager<MarkerItem>? {
        return clusterManager?.apply {
            // The renderer is built against the clusterManager field, which location() has just
            // assigned.
            renderer = Rendered()
            // ClusterManager handles camera-idle events so that it reclusters when the camera
            // stops moving.
            setting.map.setOnCameraIdleListener(this)
            markerCollection.setInfoWindowAdapter(null)
            // On API 24 and below no cluster click listener is set, so tapping a cluster does not
            // zoom in through clusterListener.
            if (limitFlag == false) {
                clusterListener(this, onClickMap)
            }
            markerListener(this, onClickMarker)
        }
    }

    // ======================================================================
    private fun angle(location: LatLngBounds, angle: LatLng? = null) {
        // Order of precedence: a marker selected earlier wins and is consumed once; then comes the
        // first-time bounds fit, then an explicit angle, then a recentre when refreshChengeFlag is
        // set.
        if (MapFragment.checkMarker != null) {
            MapFragment.checkMarker?.let { marker -> camera(marker) }
            MapFragment.checkMarker = null
        } else if (firstFlag) {
            firstFlag = false
            val dp = if (limitFlag) 80 else 120
            val padding = ImageManager.dp(
                setting.context.resources.displayMetrics.density,
                dp
            )
            val update = CameraUpdateFactory.newLatLngBounds(location, padding)
            // Any exception from moveCamera is swallowed and the camera stays where it was;
            // firstFlag is already cleared, so the fit is not retried.
            runCatching {
                setting.map.moveCamera(update)
            }
        } else {
            if (angle != null) {
                setting.map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(angle.latitude, angle.longitude)))
            } else {
                if (MapFragment.refreshChengeFlag) {
                    val center = setting.map.cameraPosition.target
                    // newLatLng moves only the centre, so zoom, bearing and tilt stay unchanged.
                    setting.map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(center.latitude, center.longitude)))
                }
            }
        }
    }

    // ======================================================================
    // private method
    // ======================================================================
    private fun clusterListener(clusterManager: ClusterManager<MarkerItem>, onClickMap: () -> Unit) {
        clusterManager.setOnClusterClickListener {
            val builder = LatLngBounds.builder()
            // LatLngBounds.Builder is not thread-safe, so it is filled sequentially.
            it.items.forEach { builder.include(it.position) }
            // Uses a tighter padding than the 80 or 120 dp of the overall fit, so a cluster's
            // items fill more of the screen.
            val dp = if (limitFlag) 60 else 90
            val padding = ImageManager.dp(
                setting.context.resources.displayMetrics.density,
                dp
            )
            val latLngBounds = builder.build()
            setting.map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding))
            onClickMap()
            // Returning true stops the map's default marker handling after the zoom.
            true
        }
    }

    // ======================================================================
    private fun markerListener(clusterManager: ClusterManager<MarkerItem>, onClickMarker: (CheckPointModel, LatLng) -> Unit) {
        clusterManager.setOnClusterItemClickListener { markerItem ->
            MapFragment.checkMarker = markerItem
            camera(markerItem)
            val check = setting.info.mapList.filter { "${it.resourceNumber}. ${it.checkPointName}" == markerItem.title }
            if (check.isNotEmpty()) {
                onClickMarker(check[0], markerItem.position)
            }
            true
        }
    }

    // ======================================================================
    inner class Rendered : DefaultClusterRenderer<MarkerItem>(setting.context, setting.map, clusterManager) {
        /**
         * Groups of one to three items are drawn as individual pins; groups of four or more become
         * a cluster icon.
         */
        override fun shouldRenderAsCluster(cluster: Cluster<MarkerItem>): Boolean {
            return cluster.size >= 4
        }

        // ==================================================================
        override fun onBeforeClusterItemRendered(item: MarkerItem, markerOptions: MarkerOptions) {
            // Expects a model with the item's title in info.mapList; check[0] throws
            // IndexOutOfBoundsException when there is none.
            val check = setting.info.mapList.filter { "${it.resourceNumber}. ${it.checkPointName}" == item.title }
            // An inprintStampFlag of "1" selects the red pin; any other value selects the default
            // pin.
            val resource = when (check[0].inprintStampFlag) {
                "1" -> R.drawable.f_pin_red
                else -> R.drawable.f_pin_default
            }
            // The pin drawable is rasterised into a fixed 415x125 bitmap, which also carries the
            // label drawn next.
            val pinImage = ContextCompat.getDrawable(setting.context, resource)?.toBitmap(415, 125)
                ?: throw NullPointerException("Expression 'bitmap' must not be null")
            val canvas = Canvas(pinImage)
            val paint = Paint()
            // Names of 12 or more characters are cut to their first 11, and "..." is appended to
            // them.
            val threeDot = (check[0].checkPointName.length >= 12)
            val title = if (threeDot == true) check[0].checkPointName.substring(0, 11) else check[0].checkPointName
            // The x offset shrinks as the label widens in countLength units. For example, "Tokyo
            // Tower" has 11 characters, so it is not cut, and it counts 2.5 + 1 for the space +
            // 2.5 = 6.0, giving x = 105. Cut labels start further left to leave room for the dots,
            // and widths above 10.5 fall to the last case.
            val dp = when (countLength(title)) {
                0.5 -> 195.0f
                1.0 -> 190.0f
                1.5 -> 175.0f
                2.0 -> 170.0f
                2.5 -> 165.0f
                3.0 -> 155.0f
                3.5 -> 145.0f
                4.0 -> 140.0f
                4.5 -> 130.0f
                5.0 -> 120.0f
                5.5 -> if (threeDot) 95.0f else 110.0f
                6.0 -> if (threeDot) 90.0f else 105.0f
                6.5 -> if (threeDot) 85.0f else 95.0f
                7.0 -> if (threeDot) 80.0f else 85.0f
                7.5 -> if (threeDot) 70.0f else 75.0f
                8.0 -> if (threeDot) 60.0f else 65.0f
                8.5 -> if (threeDot) 50.0f else 60.0f
                9.0 -> if (threeDot) 40.0f else 50.0f
                9.5 -> if (threeDot) 40.0f else 45.0f
                10.0 -> if (threeDot) 30.0f else 35.0f
                10.5 -> if (threeDot) 10.0f else 25.0f
                else -> if (threeDot) 0.0f else 15.0f
            }
            val title2 = "$title${if (threeDot) "..." else ""}"
            // The text is drawn twice at baseline y=30: first as a translucent white
            // fill-and-stroke 7.5 px wide that forms a halo, then as thin black text on top.
            paint.textSize = 35.0f
            paint.color = 0xbfffffff.toInt()
            paint.strokeWidth = 7.5f
            paint.letterSpacing = 0.0f
            paint.style = (Paint.Style.FILL_AND_STROKE)
            canvas.drawText(title2, dp, 30.0f, paint)
            paint.strokeWidth = 1.0f
            paint.letterSpacing = 0.0f
            paint.color = 0xff000000.toInt()
            canvas.drawText(title2, dp, 30.0f, paint)
            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(pinImage)
            // Only the icon changes; the position is passed back unchanged.
            markerOptions.position(markerOptions.position).icon(bitmapDescriptor)
            super.onBeforeClusterItemRendered(item, markerOptions)
        }

        // ==================================================================
        override fun getDescriptorForCluster(cluster: Cluster<MarkerItem>): BitmapDescriptor {
            super.getDescriptorForCluster(cluster)
            val descriptor = SparseArray<BitmapDescriptor?>()
            // Clusters are grouped into size buckets, and the label is the bucket's text from
            // DefaultClusterRenderer.
            val bucket = getBucket(cluster)
            return descriptor[bucket] ?: run {
                // The icon combines the count layout from count() with the f_pin_cluster
                // background.
                val text = clusterImage(cluster.items.size).makeIcon(getClusterText(bucket))
                val fromBitmap = BitmapDescriptorFactory.fromBitmap(text)
                descriptor.put(bucket, fromBitmap)
                fromBitmap
            }
        }

        // ==================================================================
        private fun dp(manager: GoogleMapManager, dp: Int): Int {
            return ImageManager.dp(manager.setting.context, dp)
        }

        // ==================================================================
        private fun margin(manager: GoogleMapManager, size: Int, view: View): ViewGroup.MarginLayoutParams {
            // The label's layout params must be MarginLayoutParams, or the cast throws.
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // The left margin depends on the number of digits in the shown number, which is
            // maxPoint under limitFlag and the cluster size otherwise. For example, size 7 gives
            // 12 dp, 42 gives 4 dp and 150 gives 2 dp; the top margin is 11 dp in every case.
            val num = if (manager.limitFlag) manager.setting.info.maxPoint else size
            val (left, top) = when (num.toString().length) {
                1 -> Pair<Int, Int>(dp(manager, 12), dp(manager, 11))
                2 -> Pair<Int, Int>(dp(manager, 4), dp(manager, 11))
                else -> Pair<Int, Int>(dp(manager, 2), dp(manager, 11))
            }
            params.setMargins(left, top, 0, 0)
            view.layoutParams = params
            return params
        }

        // ==================================================================
        private fun count(manager: GoogleMapManager, size: Int): View {
            val inflater: LayoutInflater = manager.setting.context.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Under limitFlag at most 20 pins are drawn, so a cluster of exactly 20 holds all of
            // them; it uses item_map_count2 and shows info.maxPoint in amu_text2.
            return if (size == 20 && manager.limitFlag == true) {
                inflater.inflate(R.layout.item_map_count2, null, false).apply {
                    findViewById<TextView>(R.id.amu_text2).text = manager.setting.info.maxPoint
                    findViewById<TextView>(R.id.amu_text2).let { margin(manager, size, it) }
                }
            } else {
                // IconGenerator writes the bucket text into the amu_text view of this layout.
                inflater.inflate(R.layout.item_map_count, null, false).apply {
                    findViewById<TextView>(R.id.amu_text).let { margin(manager, size, it) }
                }
            }
        }

        // ==================================================================
        private fun image(manager: GoogleMapManager): Drawable {
            // Throws if the drawable cannot be loaded.
            return ContextCompat.getDrawable(manager.setting.context, R.drawable.f_pin_cluster)
                ?: throw NullPointerException("Expression 'bitmap' must not be null")
        }

        // ==================================================================
        private fun clusterImage(size: Int): IconGenerator {
            // Each cluster icon gets a new generator and a newly inflated layout.
            val iconGenerator = IconGenerator(setting.context).apply {
                setContentView(count(this@GoogleMapManager, size))
                setBackground(image(this@GoogleMapManager))
            }
            return iconGenerator
        }

    }

    // ======================================================================
    private fun getUserLocation(): LatLng {
        // GPS keeps the last position as strings, with "0" meaning there is none.
        return if (GPS.lastLatitude == "0") {
            LatLng("0".toDouble(), "0".toDouble())
        } else {
            LatLng(GPS.lastLatitude.toDouble(), GPS.lastLongitude.toDouble())
        }
    }

    // ======================================================================
    private fun getLocation(checkPointModel: CheckPointModel): Pair<CheckPointModel, LatLng>? {
        return if (checkPointModel.latitude.isNotEmpty() && checkPointModel.longitude.isNotEmpty()) {
            val latLng = LatLng(checkPointModel.latitude.toDouble(), checkPointModel.longitude.toDouble())
            Pair(checkPointModel, latLng)
        } else {
            null
        }
    }

    // ======================================================================
    private fun add(list: MutableList<Pair<CheckPointModel, LatLng>>) {
        if (setting.info.mapList.size == 0) return
        setting.info.mapList.forEach { model ->
            val location = getLocation(model)
            location?.let { list.add(it) }
        }
    }

    // ======================================================================
    private fun distanceSort(list: MutableList<Pair<CheckPointModel, LatLng>>, target: LatLng) {
        if (list.size == 0) return
        // The reference point defaults to the first checkpoint.
        var current = list[0].second
        (setting.context as? AppCompatActivity)?.apply {
            // It becomes the target only when GPS.isStart's callback reports true and the target's
            // latitude is non-zero; the sort uses whatever current holds once isStart returns.
            GPS.isStart({ current = if (target.latitude == 0.0 || !it) list[0].second else target }, this)
        }
        // Sorts by ascending spherical distance, so the nearest checkpoint comes first and
        // survives the 20-pin cap.
        if (list.size > 1) list.sortBy { SphericalUtil.computeDistanceBetween(it.second, current) }
    }

    // ======================================================================
    private fun isPermission(): Boolean {
        return Permission.confirmation(
            appCompatActivity = (setting.context as AppCompatActivity),
            permission = Manifest.permission.ACCESS_FINE_LOCATION,
            requestCode = 9
        )
    }

    // ======================================================================
    private fun camera(markerItem: MarkerItem) {
        val latLng = LatLng(markerItem.position.latitude, markerItem.position.longitude)
        // Animates for 350 ms with no completion callback.
        setting.map.animateCamera(CameraUpdateFactory.newLatLng(latLng), 350, null)
    }

    // ======================================================================
    private fun marker2(pair: Pair<CheckPointModel, LatLng>) {
        // Uses the checkpoint's own pinImage when present, and the default pin otherwise.
        val markerImage = setupMarkerImage(setting.context, pair.first.pinImage)
        // The title uses the same "resourceNumber. checkPointName" format that the marker click
        // listener matches on.
        setting.map.addMarker(
            MarkerOptions()
                .position(pair.second)
                .title("${pair.first.resourceNumber}. ${pair.first.checkPointName}")
                .icon(BitmapDescriptorFactory.fromBitmap(markerImage))
        )
    }

    // ======================================================================
    private fun setupMarkerImage(context: Context, bitmap: Bitmap?): Bitmap {
        // API 24 and below gives 70x80 scaled 1.5 (105x120); densities up to 1.75 give 70x80
        // scaled 1.9 (133x152); all others give 140x162 unscaled. Width and height size only the
        // default pin, while a supplied pinImage keeps its own size multiplied by the scale.
        val (width, height, scale) = when {
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.N -> Triple(70, 80, 1.5f)
            context.resources.displayMetrics.density <= 1.75 -> Triple(70, 80, 1.9f)
            else -> Triple(140, 162, 1.0f)
        }
        val matrix = Matrix().apply { preScale(scale, scale) }
        return if (bitmap != null) {
            println("xxxxx_${bitmap.width} / ${bitmap.height}")
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } else {
            val bitmap: Bitmap? = ContextCompat.getDrawable(context, R.drawable.furari_pin)?.toBitmap(width, height)
            // Throws NullPointerException if furari_pin cannot be loaded.
            Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }

    // ======================================================================
    private fun countLength(name: String): Double {
        var count = 0.0 // 半角文字は0.5 それ以外は1
        for (i in name.indices) {
            val c = name.elementAt(i)
            // For example, "Ab-1" counts 2.0 and "東京" counts 2.0. A space is not in the symbol
            // list, so it counts 1. Sums of 0.5 are exact in Double, which lets the renderer's
            // when match them exactly.
            when {
                c.code in 0x41..0x5a -> count += 0.5 // A-Z
                c.code in 0x61..0x7a -> count += 0.5 // a-z
                c.code in 0x30..0x39 -> count += 0.5 // 0-9
                c.code in 0xff66..0xff9f -> count += 0.5 // 半角カナ
                "?_+*'\"`#$%&-^\\@;:,./=~|[](){}<>]+\$".contains(c) -> count += 0.5 // 半角記号
                else -> ++count
            }
        }
        return count
    }
}
