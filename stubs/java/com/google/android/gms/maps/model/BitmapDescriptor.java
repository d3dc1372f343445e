// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services maps
// (play-services-maps), which is not in the build: an image for a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image drawn for the marker (used by the map stand-in). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
