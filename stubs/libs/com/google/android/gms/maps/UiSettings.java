// Stand-in for Google Play services' UiSettings: the map's control and gesture switches, kept but drawing nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scrollGestures = true, rotateGestures = true, compass = true, myLocationButton = true, indoorLevelPicker = true;

    UiSettings() {}

    public boolean isScrollGesturesEnabled() { return scrollGestures; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    public boolean isRotateGesturesEnabled() { return rotateGestures; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    // Only scroll and rotate gestures are modelled.
    public boolean isAllGesturesEnabled() { return scrollGestures && rotateGestures; }

    /**
     * The real call also switches zoom and tilt gestures, which this stub does not have.
     */
    public void setAllGesturesEnabled(boolean enabled) { scrollGestures = rotateGestures = enabled; }

    public boolean isCompassEnabled() { return compass; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }

    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
}
