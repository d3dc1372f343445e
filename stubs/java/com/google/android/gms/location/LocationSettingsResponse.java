// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// LocationSettingsResponse, the result of a settings check whose requests the device can serve.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
