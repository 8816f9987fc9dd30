// Stand-in for Google Play services' FusedLocationProviderClient: rides on Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import java.util.List;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) { manager = context.getSystemService(LocationManager.class); }

    public Task<Location> getLastLocation() {
        return Task.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), request.getSmallestDisplacement(),
                fix -> callback.onLocationResult(new LocationResult(List.of(fix))), looper != null ? looper : Looper.getMainLooper());
        return Task.forResult(null);
    }
}
