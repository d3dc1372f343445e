// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services maps
// (play-services-maps), which is not in the build: the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height, density) -> cameraPosition);
    }

    /** Moves the centre to latLng, keeping zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the view less padding
     * pixels on each side (Web Mercator, 256 dp world at zoom 0). Throws IllegalStateException when
     * the map view has not been laid out yet.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0. Layout has not yet occurred for the map view.");
            }
            double east = bounds.northeast.longitude < bounds.southwest.longitude
                    ? bounds.northeast.longitude + 360.0 : bounds.northeast.longitude;
            double lngFraction = (east - bounds.southwest.longitude) / 360.0;
            double latFraction = (GoogleMap.mercatorY(bounds.northeast.latitude) - GoogleMap.mercatorY(bounds.southwest.latitude));
            double worldAtZoom0 = 256.0 * density;
            double zoomLng = zoomFor(width - 2.0 * padding, worldAtZoom0, lngFraction);
            double zoomLat = zoomFor(height - 2.0 * padding, worldAtZoom0, latFraction);
            float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomLng, zoomLat)));
            double centerY = (GoogleMap.mercatorY(bounds.northeast.latitude) + GoogleMap.mercatorY(bounds.southwest.latitude)) / 2.0;
            LatLng center = new LatLng(GoogleMap.latitudeOf(centerY), (bounds.southwest.longitude + east) / 2.0);
            // Keeps the current tilt and bearing, while in Play services this move sets both to 0.
            return new CameraPosition(center, zoom, current.tilt, current.bearing);
        });
    }

    private static double zoomFor(double pixels, double worldAtZoom0, double fraction) {
        if (fraction <= 0.0) {
            return GoogleMap.MAX_ZOOM;
        }
        return Math.log(Math.max(pixels, 1.0) / (worldAtZoom0 * fraction)) / Math.log(2.0);
    }
}
