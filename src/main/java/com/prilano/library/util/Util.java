package com.prilano.library.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers shared by the library: its own error and warning log, and hiding the soft
 * keyboard.
 */
public final class Util {
    public static final String NAME = "Util";

    private Util() {
    }

    public static void error(String message) {
        Log.e(NAME, message);
    }

    public static void warn(String message) {
        Log.w(NAME, message);
    }

    /**
     * Hides the soft keyboard shown for the window the token belongs to. Does nothing without an
     * activity or a token.
     */
    public static void hideKeyboard(Activity activity, IBinder windowToken) {
        if (activity == null || windowToken == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
