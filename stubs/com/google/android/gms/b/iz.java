package com.google.android.gms.b;

/**
 * Stand-in for the Play Services holder of the one mobile ads settings manager: a lock and the
 * manager, which the app fills on its first start.
 */
public final class iz {
    public static final Object a = new Object();
    private static final iz instance = new iz();
    public ie.SettingsManager b;

    public static iz a() {
        return instance;
    }
}
