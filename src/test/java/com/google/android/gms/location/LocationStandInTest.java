package com.google.android.gms.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
/** The Play services location stand-in (stubs/java/com/google/android/gms/location) on Robolectric's LocationManager. */
public class LocationStandInTest {

    private static Location at(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void settingsFollowPlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's defaults: location on, GPS provider on, network provider off.
        LocationRequest high = LocationRequest.create();
        high.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        Task<LocationSettingsResponse> t = LocationServices.getSettingsClient(app)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(high).setAlwaysShow(true).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t.isSuccessful());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        t = LocationServices.getSettingsClient(app)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(high).build());
        assertFalse(t.isSuccessful());
        assertTrue(t.getException() instanceof ResolvableApiException);
        t = LocationServices.getSettingsClient(app)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(new LocationRequest()).build());
        assertFalse(t.isSuccessful());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        t = LocationServices.getSettingsClient(app)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(new LocationRequest()).build());
        assertTrue(t.isSuccessful());
    }

    @Test
    public void fusedUpdatesComeFromLocationManager() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<Location> got = new ArrayList<>();
        LocationCallback cb = new LocationCallback() {
            @Override public void onLocationResult(LocationResult r) { got.add(r.getLastLocation()); }
        };
        LocationRequest req = LocationRequest.create();
        req.setInterval(150);
        LocationServices.getFusedLocationProviderClient(app).requestLocationUpdates(req, cb, null);
        shadowOf(lm).simulateLocation(at("gps", 35.0, 139.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(35.0, got.get(0).getLatitude(), 1e-9);
        new FusedLocationProviderClient(app).removeLocationUpdates(cb);
        shadowOf(lm).simulateLocation(at("gps", 36.0, 139.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }

    @Test
    public void geofenceTransitionsReachPendingIntent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<GeofencingEvent> events = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { events.add(GeofencingEvent.fromIntent(i)); }
        }, new IntentFilter("test.GEOFENCE"), Context.RECEIVER_NOT_EXPORTED);
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, new Intent("test.GEOFENCE").setPackage(app.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        shadowOf(lm).simulateLocation(at("gps", 35.0, 139.0));
        Geofence g = new Geofence.Builder().setRequestId("7").setCircularRegion(35.0005, 139.0, 100f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
        Task<Void> t = LocationServices.getGeofencingClient(app).addGeofences(
                new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                        .addGeofences(Collections.singletonList(g)).build(), pi);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t.isSuccessful());
        assertEquals(1, events.size());
        assertFalse(events.get(0).hasError());
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, events.get(0).getGeofenceTransition());
        assertEquals("7", events.get(0).getTriggeringGeofences().get(0).getRequestId());
        shadowOf(lm).simulateLocation(at("gps", 35.01, 139.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, events.get(1).getGeofenceTransition());
        LocationServices.getGeofencingClient(app).removeGeofences(Collections.singletonList("7"));
        shadowOf(lm).simulateLocation(at("gps", 35.0, 139.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        // An empty request fails; a geofence with no radius is not built.
        Task<Void> empty = LocationServices.getGeofencingClient(app).addGeofences(new GeofencingRequest.Builder().build(), pi);
        assertTrue(empty.getException() instanceof ApiException);
        try { new Geofence.Builder().setRequestId("x").setCircularRegion(0, 0, 0f).setTransitionTypes(1).build(); fail(); }
        catch (IllegalArgumentException expected) { }
    }
}
