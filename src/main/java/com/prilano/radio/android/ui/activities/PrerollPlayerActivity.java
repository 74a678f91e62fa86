package com.prilano.radio.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.prilano.radio.android.R;
import com.prilano.radio.android.application.RogersRadioApp;
import com.prilano.radio.android.utils.Logger;

/**
 * Plays the preroll ad that VideoIntentBuilder describes before the stream starts. The video
 * player and its ad service can't be had here and serve no ad, so the preroll ends at once: the
 * result is RESULT_OK with NEED_TO_SHOW false, and the caller starts the stream.
 */
public class PrerollPlayerActivity extends BaseActivity {

    public static final String NEED_TO_SHOW = "NEED_TO_SHOW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(intent.getIntExtra("layoutIdKey", R.layout.preroll_player_activity));
        Logger.debug(PrerollPlayerActivity.class, "preroll " + intent.getLongExtra("brightcoveIdKey", 0)
                + " for ad zone " + intent.getStringExtra("adzoneKey"));

        RogersRadioApp.setNeedToShowPreroll(false);
        Intent result = new Intent();
        result.putExtra(NEED_TO_SHOW, false);
        setResult(RESULT_OK, result);
        finish();
    }
}
