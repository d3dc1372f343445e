// Stand-in for com.google.maps.android.clustering.Cluster of the Maps SDK for Android Utility Library
// (android-maps-utils), which is not in the build: a group of items shown together.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
