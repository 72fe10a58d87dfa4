package com.google.android.gms.b;

/**
 * Stand-in for a Play Services internal type that com.google.firebase.a.a_2 holds; it carries
 * nothing.
 */
public final class cq {
}
