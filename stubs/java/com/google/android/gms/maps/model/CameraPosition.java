// Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Play services maps
// (play-services-maps), which is not in the build: the members the app calls.
package com.google.android.gms.maps.model;

/** Where the map camera looks: target point, zoom level, tilt and bearing in degrees. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Unlike the library, there is no null-target or tilt-range check.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
