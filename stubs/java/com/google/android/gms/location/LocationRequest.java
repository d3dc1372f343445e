// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// LocationRequest, the wanted update interval and accuracy of a location request.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    // Defaults of a request made without settings: one hour, balanced accuracy.
    private long interval = 60L * 60L * 1000L;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        interval = millis;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Any value is kept here, while Play services throws IllegalArgumentException for an unknown
     * priority.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
