package com.comscore.analytics;

import android.content.Context;

/**
 * Stand-in for the comScore analytics SDK, which can't be had here: it keeps the context the app
 * hands it and reports nothing.
 */
public class comScore {

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
