/*
 * Interstitial screen shown before a station plays: it tracks the visit, shows the station's
 * loading image over a progress spinner, and preloads a full-screen ad kept invisible. When the
 * image loads it waits 2 s, and when the image fails it goes at once; either way showAd shows the
 * ad for a fixed number of one-second ticks and then opens StationActivity, or opens it straight
 * away when the app says no splash ad is needed. Back presses are ignored while canSetResult is
 * true, and onDestroy removes any pending tick.
 */
package com.prilano.radio.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdActivity;
import com.prilano.ad.PublisherAdViewContainer;
import com.prilano.radio.android.R;
import com.prilano.radio.android.application.RogersRadioApp;
import com.prilano.radio.android.helpers.IntentHelper;
import com.prilano.radio.android.helpers.LoaderHelper;
import com.prilano.radio.android.helpers.OmnitureHelper;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.ImageDownloader;
import com.prilano.radio.android.utils.Logger;

public class StationAdActivity extends BaseActivity implements ImageDownloader.onImageLoadedListener {

    private Station station;

    private PublisherAdViewContainer mPublisherAdViewContainer;

    private RelativeLayout rootView;

    // How many seconds to have Advertisment on the Splash.
    private final int ADV_TIME_S = 5;

    /**
     * Only used in the delay in showAd, where it is multiplied by zero.
     */
    private final int SPLASH_TIME = 2;

    // While true, back presses are ignored and the timer may start the station screen
    private boolean canSetResult = true;

    // Seconds the advertisment has been shown
    private int mTick;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        String fullClassName = AdActivity.class.getName();
        if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(fullClassName)) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        //Do nothing if the canSetResult value is true
        if (!canSetResult) {
            super.onBackPressed();
        }
    }

    @Override
    public void onComplete() {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        }, 2000);

        Logger.debug(StationAdActivity.class, "onComplete");
    }

    @Override
    public void onError() {
        showAd();
        Logger.debug(StationAdActivity.class, "onError");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stationCode = getIntent().getStringExtra("station_code");
        station = Container.getInstance().findStationByStationCode(stationCode);
        // Records the visit for the resolved station with an empty section name.
        new OmnitureHelper(station).trackSection("");
        initRootView();
        setContentView(rootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending tick so it cannot start the station screen after this activity is
        // destroyed.
        mPublisherAdViewContainer.removeCallbacks(mTimeRunnable);
    }

    /**
     * Builds the layers in order, each added one above the last: a centred spinner, the
     * full-screen loading image, then the ad container on top.
     */
    private void initRootView() {
        rootView = new RelativeLayout(getApplicationContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        ProgressBar progressBar = new ProgressBar(getApplicationContext());
        RelativeLayout.LayoutParams pBparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pBparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(pBparams);
        rootView.addView(progressBar);

        ImageView backgroundView = new ImageView(getApplicationContext());
        backgroundView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootView.addView(backgroundView);

        // This activity is the image listener, so loading the image drives onComplete or onError.
        LoaderHelper.downloadFullDrawable(station.getSettings().get(Station.StationKey.IPHONE4_LOADSCREEN_IMAGE_URL), backgroundView, station.getStationCode(), this);

        mPublisherAdViewContainer = new PublisherAdViewContainer(this);
        mPublisherAdViewContainer.setBackgroundColor(getResources().getColor(R.color.black));
        rootView.addView(mPublisherAdViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //init ad
        String adZoneCode = station.getSettings().get(Station.StationKey.ADZONE_MOBILE);
        // The ad starts loading now but stays invisible with touch disabled until showAd makes it
        // visible.
        mPublisherAdViewContainer.createAdFullScreen(adZoneCode)
                .setTouchEnabled(false)
                .loadAd().setVisibility(View.INVISIBLE);

    }

    private void showAd() {
        if (RogersRadioApp.needToShowSplashAd()) {
            mPublisherAdViewContainer.setVisibility(View.VISIBLE);
            // The delay evaluates to 0, so the first tick is queued right away.
            mPublisherAdViewContainer.postDelayed(mTimeRunnable, SPLASH_TIME * 0); // initial display a frame of blank with progress indicator and image.
        } else {
            startStationActivity();
        }
    }

    private void startStationActivity() {
        IntentHelper.startStationActivity(this, station.getStationCode());
        finish();
    }

    /**
     * Counts one tick per second up to ADV_TIME_S; for example, with 5 the runs at about 0 to 4 s
     * raise mTick from 0 to 5, and the run at about 5 s takes the else branch.
     */
    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTick < ADV_TIME_S) {
                mTick++;
                mPublisherAdViewContainer.postDelayed(mTimeRunnable, 1000);
            } else {
                if (canSetResult) {
                    // Clears the app-level flag so later showAd calls go straight to the station
                    // screen while it stays false.
                    RogersRadioApp.setNeedToShowSplashAd(false);
                    startStationActivity();
                }
            }
        }
    };
}
