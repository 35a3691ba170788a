/*
 * Stand-in for the Google Maps SDK (a renderer that needs Google Play services): wraps images for
 * markers and ground overlays.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
