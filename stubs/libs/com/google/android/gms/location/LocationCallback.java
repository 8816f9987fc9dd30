// Stand-in for Google Play services' LocationCallback: receives the fixes asked for with requestLocationUpdates.
package com.google.android.gms.location;

import android.location.LocationListener;
import java.util.List;

public abstract class LocationCallback {
    // One listener per callback, so asking again with the same callback replaces its earlier request.
    final LocationListener listener = fix -> onLocationResult(new LocationResult(List.of(fix)));

    public void onLocationResult(LocationResult result) {}
}
