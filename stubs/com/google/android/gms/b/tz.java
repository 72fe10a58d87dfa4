package com.google.android.gms.b;

import android.util.Log;

/**
 * Stand-in for the Play Services ads logger.
 */
public final class tz {
    public static void c(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
