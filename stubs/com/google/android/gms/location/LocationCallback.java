/*
 * Stand-in for Google Play services' fused location: the callback the client calls with each fix.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
