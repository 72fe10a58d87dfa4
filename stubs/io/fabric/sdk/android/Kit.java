package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit base type: one service that Fabric.with starts.
 */
public abstract class Kit {
}
