package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Stand-in for Google Mobile Ads' full-screen ad activity, which can't be had here; only its class
 * name is used.
 */
public class AdActivity extends Activity {
}
