// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// LocationCallback, which receives the results of FusedLocationProviderClient.requestLocationUpdates.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
