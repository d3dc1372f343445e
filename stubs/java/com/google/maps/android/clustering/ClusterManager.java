// Stand-in for com.google.maps.android.clustering.ClusterManager of the Maps SDK for Android Utility
// Library (android-maps-utils), which is not in the build. Keeps the added items; on each camera idle it
// groups them into clusters on a 100 dp grid at the camera's zoom and lets the renderer redraw the
// markers. It takes the map's marker taps and passes them to its cluster / item click listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final double GRID_DP = 100.0;

    private final Context context;
    private final GoogleMap map;
    private final MarkerManager.Collection markerCollection = new MarkerManager.Collection();
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
        map.setOnMarkerClickListener(this);
    }

    public DefaultClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        // The library's setRenderer also reclusters straight away, but this stub only swaps the
        // renderer, so the new one draws nothing until cluster() is next called.
        this.renderer.clear();
        this.renderer = renderer;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markerCollection;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    @Override
    public void onCameraIdle() {
        // This stub reclusters on every camera idle, pans included, while the library's manager
        // with its default algorithm reclusters only when the zoom has changed.
        cluster();
    }

    /** Groups the items by grid cell at the current zoom and renders the result. */
    public void cluster() {
        // This stub runs on the calling thread, puts items together by fixed grid cell and places
        // each cluster at its items' mean position. The library clusters on a background task, and
        // its default algorithm groups items by distance around each item.
        double world = 256.0 * context.getResources().getDisplayMetrics().density
                * Math.pow(2.0, map.getCameraPosition().zoom);
        double cell = GRID_DP * context.getResources().getDisplayMetrics().density;
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            double x = (p.longitude + 180.0) / 360.0 * world;
            double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude))));
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
            String key = (long) Math.floor(x / cell) + ":" + (long) Math.floor(y / cell);
            List<T> list = cells.get(key);
            if (list == null) {
                list = new ArrayList<>();
                cells.put(key, list);
            }
            list.add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> list : cells.values()) {
            clusters.add(new StaticCluster<>(list));
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    /** A fixed group of items, placed at their mean position. */
    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;
        private final LatLng position;

        StaticCluster(List<T> items) {
            this.items = items;
            double lat = 0.0;
            double lng = 0.0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            this.position = new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
