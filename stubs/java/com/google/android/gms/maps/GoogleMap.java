// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps (play-services-maps),
// which needs the Play services host to render: a map that keeps its markers, camera, settings and
// listeners, draws the marker icons on a plain view at their Web Mercator positions and turns taps on
// that view into marker and map clicks. Only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    private static final double MAX_LATITUDE = 85.05112878;

    final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0f, 0.0f);
    private boolean myLocationEnabled = false;
    private boolean indoorEnabled = true;
    private Marker infoWindowMarker;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(Context context) {
        view = new Surface(context);
    }

    // ---------------------------------------------------------------- settings
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only stores the flag, unlike the Maps SDK, which draws the location dot and button and
     * throws SecurityException when no location permission has been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    // ---------------------------------------------------------------- listeners
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // ---------------------------------------------------------------- markers
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        view.invalidate();
    }

    @Override
    public void remove(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
        view.invalidate();
    }

    @Override
    public void showInfoWindow(Marker marker) {
        if (markers.contains(marker)) {
            infoWindowMarker = marker;
            view.invalidate();
        }
    }

    // ---------------------------------------------------------------- camera
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update);
        idle(null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** Goes to the end of the move at once; the callback and the idle listener follow on the main thread. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        setCamera(update);
        idle(callback);
    }

    private void setCamera(CameraUpdate update) {
        CameraPosition next = update.move.apply(cameraPosition, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        cameraPosition = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        view.invalidate();
    }

    private void idle(CancelableCallback callback) {
        handler.post(() -> {
            if (callback != null) {
                callback.onFinish();
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    // ---------------------------------------------------------------- projection (Web Mercator)
    /** Latitude as a signed fraction of the world height from the equator (north positive). */
    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0)) / (2.0 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2.0 * Math.atan(Math.exp(mercatorY * 2.0 * Math.PI)) - Math.PI / 2.0);
    }

    private double worldSize() {
        return 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2.0, cameraPosition.zoom);
    }

    /** Screen position of a point in view pixels ({x, y}). */
    private double[] toScreen(LatLng point) {
        // The projection ignores tilt and bearing, unlike the Maps SDK, so a tilted or rotated
        // camera still places markers as if the map were flat and north-up.
        double world = worldSize();
        double dx = (point.longitude - cameraPosition.target.longitude) / 360.0;
        if (dx > 0.5) dx -= 1.0;
        if (dx < -0.5) dx += 1.0;
        double dy = mercatorY(cameraPosition.target.latitude) - mercatorY(point.latitude);
        return new double[]{view.getWidth() / 2.0 + dx * world, view.getHeight() / 2.0 + dy * world};
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize();
        double lng = cameraPosition.target.longitude + (x - view.getWidth() / 2.0) / world * 360.0;
        double my = mercatorY(cameraPosition.target.latitude) - (y - view.getHeight() / 2.0) / world;
        return new LatLng(latitudeOf(my), lng);
    }

    // ---------------------------------------------------------------- taps
    /** A marker is hit inside its icon, drawn with its bottom centre on the point. */
    private void tap(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            double[] p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            double w = icon != null ? icon.getWidth() : 24 * density;
            double h = icon != null ? icon.getHeight() : 24 * density;
            if (Math.abs(x - p[0]) <= w / 2.0 && y <= p[1] && y >= p[1] - h) {
                if (marker == infoWindowMarker && onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                    return;
                }
                // Without a listener, or when it does not consume the tap: show the info window and centre.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        infoWindowMarker = null;
        view.invalidate();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** The map's view: draws the markers, passes taps to the map. */
    private final class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float downX;
        private float downY;

        Surface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float density = getResources().getDisplayMetrics().density;
            // Only marker icons or red dots appear on a plain background, unlike the Maps SDK,
            // which draws map tiles and shows an info window with the title and snippet for the
            // marker passed to showInfoWindow.
            for (Marker marker : markers) {
                double[] p = toScreen(marker.getPosition());
                Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
                if (icon != null) {
                    canvas.drawBitmap(icon, (float) (p[0] - icon.getWidth() / 2.0), (float) (p[1] - icon.getHeight()), null);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle((float) p[0], (float) (p[1] - 12 * density), 8 * density, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only short taps are acted on; drags and pinches never move the camera, unlike the
            // Maps SDK, whose scroll and zoom gestures are on by default.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                        tap(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
