// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps
// (play-services-maps), which is not in the build: the members the app calls.
package com.google.android.gms.maps.model;

/** A marker placed on a map; the map stand-in keeps it until remove() or GoogleMap.clear(). */
public final class Marker {
    /** What the owning map does when a marker is removed or its info window is shown. */
    public interface Owner {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Owner owner;
    private final MarkerOptions options;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        owner.remove(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }
}
