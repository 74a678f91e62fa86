package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash reporting kit, which can't be had here: it reports nothing.
 */
public class Crashlytics extends Kit {
}
