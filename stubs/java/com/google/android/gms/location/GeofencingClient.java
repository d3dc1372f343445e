// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// GeofencingClient. The geofences are kept for the process, as the Play services host keeps
// them; the device position comes from Android's LocationManager (GPS and network providers,
// which a Robolectric test sets through ShadowLocationManager). When a position crosses a
// geofence, the transition is sent through the PendingIntent the app gave, with the extras that
// GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    // Status codes of the geofencing service.
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    private static final int GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION = 1004;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** One added geofence; inside is null until a position is known. */
    private static final class Entry {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;

        Entry(Geofence geofence, PendingIntent pendingIntent, int initialTrigger, long expiresAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            this.expiresAt = expiresAt;
        }
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static Context monitorContext;
    private static LocationListener monitor;

    private final Context context;

    GeofencingClient(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    /**
     * This stub adds any number of geofences, while Play services allows an app at most 100
     * geofences (GEOFENCE_TOO_MANY_GEOFENCES) and at most five PendingIntents.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (request.getGeofences().isEmpty()) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "no geofence in the request")));
        }
        // Only ACCESS_FINE_LOCATION is checked here; Play services also needs
        // ACCESS_BACKGROUND_LOCATION for apps that target Android 10 or later.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new ApiException(
                    new Status(GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION, "ACCESS_FINE_LOCATION is not granted")));
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!available(manager)) {
            return Tasks.forException(new ApiException(
                    new Status(GEOFENCE_NOT_AVAILABLE, "location is turned off")));
        }
        long now = SystemClock.elapsedRealtime();
        synchronized (ENTRIES) {
            for (Geofence geofence : request.getGeofences()) {
                // A geofence with the id of an added one replaces it.
                removeWhere(entry -> entry.geofence.getRequestId().equals(geofence.getRequestId()));
                long duration = geofence.getExpirationDuration();
                ENTRIES.add(new Entry(geofence, pendingIntent, request.getInitialTrigger(),
                        duration < 0 ? Long.MAX_VALUE : now + duration));
            }
            startMonitor(manager);
        }
        Location current = lastKnownLocation(manager);
        if (current != null) {
            evaluate(current);
        }
        return Tasks.forResult(null);
    }

    /** Removes every geofence added with this PendingIntent. */
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (ENTRIES) {
            removeWhere(entry -> entry.pendingIntent.equals(pendingIntent));
        }
        return Tasks.forResult(null);
    }

    /** Removes the geofences with these request ids. */
    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (ENTRIES) {
            removeWhere(entry -> requestIds.contains(entry.geofence.getRequestId()));
        }
        return Tasks.forResult(null);
    }

    private interface Match {
        boolean test(Entry entry);
    }

    private static void removeWhere(Match match) {
        for (Iterator<Entry> it = ENTRIES.iterator(); it.hasNext(); ) {
            if (match.test(it.next())) {
                it.remove();
            }
        }
        if (ENTRIES.isEmpty()) {
            stopMonitor();
        }
    }

    private static boolean available(LocationManager manager) {
        if (!manager.isLocationEnabled()) {
            return false;
        }
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    private static Location lastKnownLocation(LocationManager manager) {
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) {
                continue;
            }
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void startMonitor(LocationManager manager) {
        if (monitor != null) {
            return;
        }
        monitorContext = context;
        monitor = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                evaluate(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                // With location off the service drops every geofence and tells each PendingIntent.
                if (!available(manager)) {
                    List<PendingIntent> pendingIntents = new ArrayList<>();
                    synchronized (ENTRIES) {
                        for (Entry entry : ENTRIES) {
                            if (!pendingIntents.contains(entry.pendingIntent)) {
                                pendingIntents.add(entry.pendingIntent);
                            }
                        }
                        removeWhere(entry -> true);
                    }
                    for (PendingIntent pendingIntent : pendingIntents) {
                        send(pendingIntent, GeofencingEvent.errorIntent(GEOFENCE_NOT_AVAILABLE));
                    }
                }
            }
        };
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, 0L, 0f, monitor, Looper.getMainLooper());
            }
        }
    }

    private static void stopMonitor() {
        if (monitor != null) {
            ((LocationManager) monitorContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(monitor);
            monitor = null;
        }
    }

    /** Compares the position with every geofence and sends the transitions it makes. */
    private static void evaluate(Location location) {
        Map<PendingIntent, Map<Integer, List<Geofence>>> transitions = new LinkedHashMap<>();
        long now = SystemClock.elapsedRealtime();
        synchronized (ENTRIES) {
            removeWhere(entry -> entry.expiresAt <= now);
            for (Entry entry : ENTRIES) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        entry.geofence.getLatitude(), entry.geofence.getLongitude(), distance);
                boolean inside = distance[0] <= entry.geofence.getRadius();
                // This check only ever gives ENTER or EXIT: DWELL in the transition types and
                // INITIAL_TRIGGER_DWELL are ignored, unlike Play services, which reports DWELL
                // once the device has stayed inside for the loitering delay.
                int transition = -1;
                if (entry.inside == null) {
                    // The first known position reports only what the request's initial trigger asks.
                    if (inside && (entry.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    } else if (!inside && (entry.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                    }
                } else if (inside && !entry.inside) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && entry.inside) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                entry.inside = inside;
                if (transition != -1 && (entry.geofence.getTransitionTypes() & transition) != 0) {
                    Map<Integer, List<Geofence>> byTransition = transitions.get(entry.pendingIntent);
                    if (byTransition == null) {
                        byTransition = new LinkedHashMap<>();
                        transitions.put(entry.pendingIntent, byTransition);
                    }
                    List<Geofence> geofences = byTransition.get(transition);
                    if (geofences == null) {
                        geofences = new ArrayList<>();
                        byTransition.put(transition, geofences);
                    }
                    geofences.add(entry.geofence);
                }
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<Geofence>>> target : transitions.entrySet()) {
            for (Map.Entry<Integer, List<Geofence>> event : target.getValue().entrySet()) {
                send(target.getKey(), GeofencingEvent.transitionIntent(event.getKey(), event.getValue()));
            }
        }
    }

    private static void send(PendingIntent pendingIntent, Intent fillIn) {
        try {
            pendingIntent.send(monitorContext, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent can take no more events: its geofences go.
            synchronized (ENTRIES) {
                removeWhere(entry -> entry.pendingIntent.equals(pendingIntent));
            }
        }
    }
}
