package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type, which can't be had here: one service that Fabric starts.
 */
public abstract class Kit {
}
