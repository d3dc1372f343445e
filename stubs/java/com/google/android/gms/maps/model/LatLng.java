// Stand-in for com.google.android.gms.maps.model.LatLng of Google Play services maps (play-services-maps),
// which is not in the build: the members the app calls.
package com.google.android.gms.maps.model;

/** A point on the earth in degrees: latitude kept within [-90, 90], longitude within [-180, 180). */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Unlike the library's LatLng, this class has no equals or hashCode, so two equal points are
     * different keys.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = (-180.0 <= longitude && longitude < 180.0)
                ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
