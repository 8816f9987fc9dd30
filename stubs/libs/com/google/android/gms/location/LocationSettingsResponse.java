// Stand-in for Google Play services' LocationSettingsResponse: the answer when the location settings already suffice.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {}
}
