/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services): there is nothing
 * to load, so initialising always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    /** Always ConnectionResult.SUCCESS. */
    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
