// Stand-in for Google Play services' GoogleMap: draws nothing, but keeps the camera, markers, settings and listeners, and lets a test act as the user.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_TERRAIN = 3;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildings = true, indoor = true, traffic, myLocation;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;
    private OnMyLocationButtonClickListener myLocationButtonListener;

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, oldest first (for tests: nothing is drawn). */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }

    public void clear() { markers.clear(); }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) { move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION); }

    public void animateCamera(CameraUpdate update) { move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION); }

    /** Acts as the user dragging or pinching the map to where the update says. */
    public void moveCameraByGesture(CameraUpdate update) { move(update, OnCameraMoveStartedListener.REASON_GESTURE); }

    /**
     * Acts as the user tapping the my-location button, which is only on screen while both the my-location layer and the
     * button are enabled. The map has no location of its own, so nothing recentres it when the listener returns false.
     */
    public boolean clickMyLocationButton() {
        return myLocation && uiSettings.isMyLocationButtonEnabled() && myLocationButtonListener != null
                && myLocationButtonListener.onMyLocationButtonClick();
    }

    private void move(CameraUpdate update, int reason) {
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
        camera = update.apply(camera);
        if (idleListener != null) idleListener.onCameraIdle();
    }

    // Nothing is drawn, so padding has nothing to shift.
    public void setPadding(int left, int top, int right, int bottom) {}

    public UiSettings getUiSettings() { return uiSettings; }

    public int getMapType() { return mapType; }

    public void setMapType(int type) { mapType = type; }

    public boolean isBuildingsEnabled() { return buildings; }

    public void setBuildingsEnabled(boolean enabled) { buildings = enabled; }

    public boolean isIndoorEnabled() { return indoor; }

    public void setIndoorEnabled(boolean enabled) { indoor = enabled; }

    public boolean isTrafficEnabled() { return traffic; }

    public void setTrafficEnabled(boolean enabled) { traffic = enabled; }

    public boolean isMyLocationEnabled() { return myLocation; }

    public void setMyLocationEnabled(boolean enabled) { myLocation = enabled; }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) { myLocationButtonListener = listener; }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1, REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
