package jp.co.norratro.furari.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import jp.co.norratro.furari.R

/**
 * Supplies a custom marker info window that shows only the marker title.
 */
class MapAdapter(private val context: Context) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? {
        // Inflate the info window layout and show the marker title.
        val inflater = LayoutInflater.from(context)
        // The parent is null because the map draws the window itself rather than attaching it to a
        // layout.
        val infoWindow = inflater.inflate(R.layout.item_map, null, false)

        val tvTitle = infoWindow.findViewById<TextView>(R.id.marker_title)

        // A marker with no title leaves the text view empty.
        val title = marker.title
        tvTitle.text = title

        return infoWindow
    }

    /**
     * Never called with content here, because getInfoWindow always returns a view.
     */
    override fun getInfoContents(marker: Marker): View? {
        // The whole window is supplied by getInfoWindow(Marker).
        return null
    }

}
