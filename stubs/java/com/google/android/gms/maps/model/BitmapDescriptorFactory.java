// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Play services maps
// (play-services-maps), which is not in the build: the members the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
