// Stand-in for com.google.maps.android.clustering.ClusterItem of the Maps SDK for Android Utility Library
// (android-maps-utils), which is not in the build: an item a ClusterManager places on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
