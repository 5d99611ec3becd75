// Stand-in for the Google Maps Android SDK, which renders inside Google Play services (none here).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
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

/**
 * The map: a camera (target and zoom) over a Web Mercator world laid on the fragment's view, its
 * markers and its listeners. A drag on the view moves the camera as a gesture; a tap on a marker
 * clicks it. Nothing is drawn.
 */
public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    /**
     * A marker is tapped when the touch lands within this many dp of its position.
     */
    private static final int MARKER_TOUCH_DP = 24;

    final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int nextMarkerId;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private float lastX;
    private float lastY;
    private boolean dragging;

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> onTouch(event));
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /**
     * Tells the move-started listener, moves the camera, and tells the idle listener once the
     * move has ended on the main thread.
     */
    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once here, and the idle listener runs on the next main-looper pass;
        // the real map animates over time before it goes idle.
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        target = update.target;
        zoom = update.zoom;
        handler.post(this::cameraIdle);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Removes one marker; {@link Marker#remove()} calls it.
     */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /**
     * The markers on the map, in the order they were added: what a test reads where the real map
     * would draw them.
     */
    public List<Marker> getMarkers() {
        // The real GoogleMap has no such method.
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
    }

    /**
     * Turning the my-location layer on needs location permission, as on the real map; the stand-in
     * draws no layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
        // Only fine location passes here; the real map also accepts coarse location permission.
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my-location layer needs ACCESS_FINE_LOCATION");
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    private void moveStarted(int reason) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    private boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.hypot(event.getX() - lastX, event.getY() - lastY)
                            < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                        return true;
                    }
                    dragging = true;
                    moveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                // The world point under the finger stays under it.
                target = fromScreen(view.getWidth() / 2f - event.getX() + lastX, view.getHeight() / 2f - event.getY() + lastY);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    cameraIdle();
                } else {
                    tap(event.getX(), event.getY());
                }
                break;
            // Pointer-down and other actions are refused, so the pinch zoom and rotation that the
            // real map handles do nothing here.
            default:
                return false;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * Clicks the marker nearest the tap, if one is close enough. Without a listener that handles
     * it, the marker shows its info window.
     */
    private void tap(float x, float y) {
        Marker nearest = null;
        double nearestDistance = MARKER_TOUCH_DP * view.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            double[] point = toScreen(marker.getPosition());
            double distance = Math.hypot(point[0] - x, point[1] - y);
            if (distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        // When no listener consumes the click, the real map also moves the camera to the marker;
        // here the marker only shows its info window.
        if (nearest != null && (markerClickListener == null || !markerClickListener.onMarkerClick(nearest))) {
            nearest.showInfoWindow();
        }
    }

    /**
     * The world's width in pixels at the current zoom: 256 dp at zoom 0, doubling with each level.
     */
    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private double[] toWorld(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360 * worldSize(),
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
    }

    double[] toScreen(LatLng latLng) {
        double[] point = toWorld(latLng);
        double[] center = toWorld(target);
        return new double[]{point[0] - center[0] + view.getWidth() / 2.0, point[1] - center[1] + view.getHeight() / 2.0};
    }

    LatLng fromScreen(double x, double y) {
        double[] center = toWorld(target);
        double worldX = center[0] + x - view.getWidth() / 2.0;
        double worldY = center[1] + y - view.getHeight() / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize())))),
                worldX / worldSize() * 360 - 180);
    }
}
