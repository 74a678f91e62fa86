/*
 * Application subclass that stores itself in a static field when created, hands its context to
 * comScore, and keeps process-wide ad flags that start as true.
 */
package com.prilano.radio.android.application;

import android.app.Application;

import com.comscore.analytics.comScore;

public class RogersRadioApp extends Application {

	private static RogersRadioApp instance;
	private static boolean needToShowSplashAd = true;
    private static boolean needToShowPreroll = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance returns null, so anything that calls getInstance() earlier,
		// such as the BaseDAO constructor, fails.
		instance = this;
		comScore.setAppContext(this.getApplicationContext());
	}

	public static RogersRadioApp getInstance() {
		return instance;
	}

	public static boolean needToShowSplashAd() {
		return needToShowSplashAd;
	}

	public static void setNeedToShowSplashAd(boolean needToShowSplashAd) {
		RogersRadioApp.needToShowSplashAd = needToShowSplashAd;
	}

    public static void setNeedToShowPreroll(boolean needToShow) {
        needToShowPreroll = needToShow;
    }

    // Preroll is currently always disabled, regardless of the stored flag
    public static boolean isNeedToShowPreroll() {
        return false;
    }

}
