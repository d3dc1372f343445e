// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// GeofencingEvent, read from the intent that GeofencingClient sends through the app's
// PendingIntent. The extras are this stand-in's own format (written by the two helpers below),
// not the Play services one.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This stub has no getErrorCode or getTriggeringLocation, both of which Play services'
 * GeofencingEvent offers, so a receiver learns only that an error happened, not its code or the
 * position that set off a transition.
 */
public class GeofencingEvent {

    private static final String PREFIX = "com.google.android.gms.location.standin.";
    private static final String EXTRA_ERROR_CODE = PREFIX + "ERROR_CODE";
    private static final String EXTRA_TRANSITION = PREFIX + "TRANSITION";
    private static final String EXTRA_REQUEST_IDS = PREFIX + "REQUEST_IDS";
    private static final String EXTRA_LATITUDES = PREFIX + "LATITUDES";
    private static final String EXTRA_LONGITUDES = PREFIX + "LONGITUDES";
    private static final String EXTRA_RADII = PREFIX + "RADII";
    private static final String EXTRA_TRANSITION_TYPES = PREFIX + "TRANSITION_TYPES";
    private static final String EXTRA_EXPIRATIONS = PREFIX + "EXPIRATIONS";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /** Null for a null intent; an intent without geofencing extras gives an event with no geofences. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> geofences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        double[] latitudes = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
        double[] longitudes = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
        float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
        int[] types = intent.getIntArrayExtra(EXTRA_TRANSITION_TYPES);
        long[] expirations = intent.getLongArrayExtra(EXTRA_EXPIRATIONS);
        if (ids != null && latitudes != null && longitudes != null && radii != null && types != null
                && expirations != null) {
            for (int i = 0; i < ids.length; i++) {
                geofences.add(new Geofence(ids[i], latitudes[i], longitudes[i], radii[i], types[i], expirations[i]));
            }
        }
        return new GeofencingEvent(errorCode, transition, Collections.unmodifiableList(geofences));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** One of the Geofence.GEOFENCE_TRANSITION_* values, or -1 for an error event. */
    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    static Intent transitionIntent(int transition, List<Geofence> geofences) {
        int size = geofences.size();
        String[] ids = new String[size];
        double[] latitudes = new double[size];
        double[] longitudes = new double[size];
        float[] radii = new float[size];
        int[] types = new int[size];
        long[] expirations = new long[size];
        for (int i = 0; i < size; i++) {
            Geofence geofence = geofences.get(i);
            ids[i] = geofence.getRequestId();
            latitudes[i] = geofence.getLatitude();
            longitudes[i] = geofence.getLongitude();
            radii[i] = geofence.getRadius();
            types[i] = geofence.getTransitionTypes();
            expirations[i] = geofence.getExpirationDuration();
        }
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_REQUEST_IDS, ids)
                .putExtra(EXTRA_LATITUDES, latitudes)
                .putExtra(EXTRA_LONGITUDES, longitudes)
                .putExtra(EXTRA_RADII, radii)
                .putExtra(EXTRA_TRANSITION_TYPES, types)
                .putExtra(EXTRA_EXPIRATIONS, expirations);
    }

    static Intent errorIntent(int errorCode) {
        return new Intent().putExtra(EXTRA_ERROR_CODE, errorCode);
    }
}
