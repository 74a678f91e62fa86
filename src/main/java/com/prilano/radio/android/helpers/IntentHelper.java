/*
 * Each static method builds one intent from the calling activity and starts it at once, keeping no
 * state. Station, menu and web screens are opened by class, with the station code or URL passed as
 * an extra. The e-mail and store hand-offs use implicit intents so that another app handles them.
 */
package com.prilano.radio.android.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prilano.radio.android.Constants;
import com.prilano.radio.android.ui.activities.MenuStationActivity;
import com.prilano.radio.android.ui.activities.StationActivity;
import com.prilano.radio.android.ui.activities.StationAdActivity;
import com.prilano.radio.android.ui.activities.WebActivity;

/**
 * Starts the app's screens and the outside apps it hands over to.
 */
public class IntentHelper {

    public static void startStationActivity(Activity activity, String stationCode) {
        Intent intent = new Intent(activity, StationActivity.class);
        intent.putExtra(Constants.STATION_CODE_EXTRA_KEY, stationCode);
        activity.startActivity(intent);
    }

    /**
     * Opens the ad screen rather than the station itself, under the same extra key, so the station
     * code reaches that screen too.
     */
    public static void startStationSplashActivity(Activity activity, String stationCode) {
        Intent intent = new Intent(activity, StationAdActivity.class);
        intent.putExtra(Constants.STATION_CODE_EXTRA_KEY, stationCode);
        activity.startActivity(intent);
    }

    public static void startMenuStationActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MenuStationActivity.class));
    }

    public static void startWebActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(WebActivity.URL_STRING, url);
        activity.startActivity(intent);
    }

    /**
     * Lets the user pick an e-mail app for a song request to the given address.
     */
    public static void startEmailClientsDialog(Activity activity, String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(Constants.TEXT_PLAIN);
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, Constants.LABEL_REQUEST_A_SONG);
        // The chooser makes the system list the matching apps each time instead of using a
        // remembered default.
        activity.startActivity(Intent.createChooser(intent, Constants.LABEL_SELECT_EMAIL_APPLICATION));
    }

    /**
     * Opens the store page of the app whose id the download URL carries.
     */
    public static void startGoogleShop(Activity activity, String appUrl) {
        // The app id is the value of the URL's query parameter named by ID_KEY, and it is appended
        // to the market scheme prefix to form the store URI.
        String appId = Uri.parse(appUrl).getQueryParameter(Constants.ID_KEY);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MARKET_URL_SCHEME + appId)));
    }
}
