package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Mobile Ads start-up; it only logs its start and the app id that it is given.
 */
public final class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "Anuncios iniciados, id de aplicación: " + applicationCode);
    }
}
