// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services maps
// (play-services-maps), which is not in the build.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
