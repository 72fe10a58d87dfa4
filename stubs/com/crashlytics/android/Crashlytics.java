package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash reporting kit: crash-log lines and keys go to android.util.Log.
 */
public final class Crashlytics extends Kit {
    public static void log(String message) {
        Log.d("Crashlytics", message);
    }

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + " = " + value);
    }
}
