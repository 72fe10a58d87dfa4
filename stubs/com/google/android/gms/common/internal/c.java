package com.google.android.gms.common.internal;

/**
 * Stand-in for the Play Services precondition helper.
 */
public final class c {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
