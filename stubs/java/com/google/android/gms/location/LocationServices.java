// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// LocationServices, the entry point that hands out the fused location, settings and geofencing
// clients. Play services is a host that is not here; the clients work on Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
