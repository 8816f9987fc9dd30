// Stand-in for Google Play services' GeofencingClient: watches Android's LocationManager GPS fixes and fires the fences' PendingIntent on enter and exit.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingClient {
    private static final int ENTER = Geofence.GEOFENCE_TRANSITION_ENTER, EXIT = Geofence.GEOFENCE_TRANSITION_EXIT;
    private static GeofencingClient current; // fences belong to the app, as in the services app, not to one client object
    private final Context app;
    private final Map<String, Fence> fences = new LinkedHashMap<>();
    private boolean listening;

    private GeofencingClient(Context app) { this.app = app; }

    static GeofencingClient of(Context context) {
        Context app = context.getApplicationContext();
        // Fences live in a static of this process, so they are lost when it dies, unlike the
        // services app, which keeps them.
        if (current == null || current.app != app) current = new GeofencingClient(app);
        return current;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        LocationManager manager = app.getSystemService(LocationManager.class);
        if (!listening) {
            // Fences are checked only on GPS fixes, asked for at every time and distance change,
            // not by the services' own location fusion.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this::onFix, Looper.getMainLooper());
            listening = true;
        }
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        boolean initialEnter = (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        long now = SystemClock.elapsedRealtime();
        ArrayList<String> entered = new ArrayList<>();
        for (Geofence g : request.geofences) {
            boolean inside = initialEnter && last != null && g.contains(last);
            long deadline = g.expirationDuration < 0 ? Long.MAX_VALUE : now + g.expirationDuration;
            fences.put(g.getRequestId(), new Fence(g, intent, deadline, inside));
            if (inside && (g.transitionTypes & ENTER) != 0) entered.add(g.getRequestId());
        }
        if (!entered.isEmpty()) send(intent, ENTER, entered);
        return Task.forResult(null);
    }

    private void onFix(Location fix) {
        long now = SystemClock.elapsedRealtime();
        fences.values().removeIf(f -> f.deadline <= now);
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>(), exited = new LinkedHashMap<>();
        for (Fence f : fences.values()) {
            boolean inside = f.geofence.contains(fix);
            if (inside == f.inside) continue;
            f.inside = inside;
            if ((f.geofence.transitionTypes & (inside ? ENTER : EXIT)) != 0) {
                (inside ? entered : exited).computeIfAbsent(f.intent, k -> new ArrayList<>()).add(f.geofence.getRequestId());
            }
        }
        exited.forEach((intent, ids) -> send(intent, EXIT, ids));
        entered.forEach((intent, ids) -> send(intent, ENTER, ids));
    }

    private void send(PendingIntent intent, int transition, ArrayList<String> ids) {
        try {
            intent.send(app, 0, GeofencingEvent.fillIn(transition, ids));
        } catch (PendingIntent.CanceledException e) {
            fences.values().removeIf(f -> f.intent == intent);
        }
    }

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        final long deadline;
        boolean inside;

        Fence(Geofence geofence, PendingIntent intent, long deadline, boolean inside) {
            this.geofence = geofence;
            this.intent = intent;
            this.deadline = deadline;
            this.inside = inside;
        }
    }
}
