// Stand-in for Google Play services' FusedLocationProviderClient: rides on Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) { manager = context.getSystemService(LocationManager.class); }

    public Task<Location> getLastLocation() {
        return Task.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // GPS only, with the fastest interval as minimum time; interval and priority are ignored,
        // unlike the fused provider.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), request.getSmallestDisplacement(),
                callback.listener, looper != null ? looper : Looper.getMainLooper());
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        manager.removeUpdates(callback.listener);
        return Task.forResult(null);
    }
}
