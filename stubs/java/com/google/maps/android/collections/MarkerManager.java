// Stand-in for com.google.maps.android.collections.MarkerManager of the Maps SDK for Android Utility
// Library (android-maps-utils), which is not in the build: only the marker collection the app reaches
// through ClusterManager.getMarkerCollection().
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;

public class MarkerManager {
    /** The markers of one owner (here the cluster manager's items) and their info window adapter. */
    public static class Collection {
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }

        public GoogleMap.InfoWindowAdapter getInfoWindowAdapter() {
            return infoWindowAdapter;
        }
    }
}
