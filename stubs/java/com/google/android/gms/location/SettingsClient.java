// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// SettingsClient. The check answers from the platform's location setting (LocationManager): a
// high-accuracy request needs the GPS provider, any other request the GPS or the network
// provider. When the setting does not suffice the task fails with a ResolvableApiException whose
// resolution opens the platform's location settings screen.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = enabled(manager, LocationManager.GPS_PROVIDER);
        boolean network = enabled(manager, LocationManager.NETWORK_PROVIDER);
        boolean satisfied = manager.isLocationEnabled();
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                satisfied &= gps;
            } else {
                satisfied &= gps || network;
            }
        }
        if (satisfied) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        PendingIntent resolution = PendingIntent.getActivity(
                context,
                0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location settings are not satisfied", resolution)));
    }

    private static boolean enabled(LocationManager manager, String provider) {
        return manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider);
    }
}
