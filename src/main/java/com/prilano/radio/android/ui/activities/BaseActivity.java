package com.prilano.radio.android.ui.activities;

import android.app.Activity;

import com.prilano.radio.android.R;
import com.prilano.radio.android.utils.DialogUtils;

/**
 * Base of the app's plain screens.
 */
public class BaseActivity extends Activity {

    /**
     * Tells the user there is no connection; its button closes the app.
     */
    public void showNetworkErrorDialog() {
        DialogUtils.showNetworkDialog(this, R.string.connection_body);
    }
}
