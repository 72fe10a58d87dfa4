package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric's SDK starter (crash reporting and analytics service): it only logs the
 * kits that the app starts.
 */
public final class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Kit iniciado: " + kit.getClass().getSimpleName());
        }
    }
}
