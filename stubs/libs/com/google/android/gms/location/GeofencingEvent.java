// Stand-in for Google Play services' GeofencingEvent: reads the transition and fence ids that GeofencingClient put in the fired Intent.
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private static final String TRANSITION = "com.google.android.gms.location.TRANSITION", IDS = "com.google.android.gms.location.REQUEST_IDS";
    private final int transition;
    private final List<String> ids;

    private GeofencingEvent(int transition, List<String> ids) {
        this.transition = transition;
        this.ids = ids;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(TRANSITION, -1), intent.getStringArrayListExtra(IDS));
    }

    static Intent fillIn(int transition, ArrayList<String> ids) {
        return new Intent().putExtra(TRANSITION, transition).putStringArrayListExtra(IDS, ids);
    }

    public boolean hasError() { return transition == -1 || ids == null; }

    public int getGeofenceTransition() { return transition; }

    public List<Geofence> getTriggeringGeofences() {
        // The rebuilt fences carry only the request id, with region and transition types left at
        // zero, unlike the library's.
        return ids == null ? null : ids.stream().map(id -> new Geofence.Builder().setRequestId(id).build()).toList();
    }
}
