// Stand-in for Google Play services' LocationRequest: how often and how precisely fixes are wanted. Serializable so it can ride in an Intent.
package com.google.android.gms.location;

import java.io.Serializable;

public class LocationRequest implements Serializable {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval = 3_600_000, fastestInterval = 600_000;
    private float smallestDisplacement;
    private int priority = 102; // balanced power and accuracy

    public long getInterval() { return interval; }

    public void setInterval(long millis) { interval = millis; }

    public long getFastestInterval() { return fastestInterval; }

    public void setFastestInterval(long millis) { fastestInterval = millis; }

    public float getSmallestDisplacement() { return smallestDisplacement; }

    public void setSmallestDisplacement(float meters) { smallestDisplacement = meters; }

    public int getPriority() { return priority; }

    public void setPriority(int priority) { this.priority = priority; }
}
