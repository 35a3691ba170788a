/*
 * Stand-in for MPAndroidChart (not served by Maven Central): its helper for the platform version.
 */
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
