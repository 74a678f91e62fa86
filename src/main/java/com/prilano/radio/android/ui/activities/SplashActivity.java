/*
 * Runs at app start: it sets up crash reporting and the station locator, then, if the network is
 * up, downloads the app settings and stations JSON on a background task. When that task completes
 * it starts a second task that fetches the settings JSON again and reads the minimum required app
 * version from it. On the UI thread, the dotted versions are compared by presence only: if either
 * the installed version name or the required version is empty, the station menu opens and the
 * splash finishes. Otherwise a dialog that cannot be cancelled sends the user to a store page.
 */
package com.prilano.radio.android.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.prilano.radio.android.Constants;
import com.prilano.radio.android.R;
import com.prilano.radio.android.helpers.IntentHelper;
import com.prilano.radio.android.model.AppSettings;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.Logger;
import com.prilano.radio.android.utils.NetworkManager;
import com.prilano.radio.android.utils.SafeAsyncTask;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is initialised before the layout is set, so failures during the rest of
        // startup are captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash_activity);
        Container.getInstance().initStationLocator();

        //if conditions allow, ping for any updates
        NetworkManager networkManager = new NetworkManager(getApplicationContext());
        // Without a network the settings tasks never start, so the splash only moves on through
        // whatever the error dialog does.
        if (networkManager.isNetworkAvailable()) {
            new ParseSettingsTask().execute();
        } else {
            showNetworkErrorDialog();
        }

    }

    /**
     * Background task that caches both JSON files and loads the stations into memory before the
     * version check runs.
     */
    class ParseSettingsTask extends SafeAsyncTask<String, Void, Void> {

        /**
         * Order matters: the stations URL on the next call is read from the app settings, so the
         * settings file is fetched first.
         */
        @Override
        protected Void onExecuteInBackground(String... strings) throws Exception {
            //get the app settings file
            tryToCacheJsonFile("http://settings.example/json/app_settings.json", Constants.APP_SETTINGS_FILE_NAME);

            //get the stations file
            tryToCacheJsonFile(Container.getInstance().getAppSettings().getSettings().get(AppSettings.AppSettingsKey.STATIONS_JSON_URL), Constants.STATIONS_FILE_NAME);

            //trigger the parsing of the stations and app settings JSON file and storage in memory for future use
            Container.getInstance().getAllStations();
            return null;
        }

        /**
         * Exceptions from the background work are only logged; onComplete is still what moves the
         * splash on.
         */
        @Override
        protected void onException(Exception e) {
            Logger.error(getClass(), e.toString());
        }

        @Override
        protected void onComplete() {
            super.onComplete();

            // Fetches the settings file straight from the network rather than from the cached
            // copy, so the version check sees the server's current value.
            new DetermineAppUpdateRequiredTask().execute("http://settings.example/json/app_settings.json");

        }

        /**
         * Downloads one URL into the named cache file when the network is available and swallows
         * any failure, so a failed settings download does not stop the stations step.
         */
        private void tryToCacheJsonFile(String urlPrefix, String fileName) {
            Logger.debug(SplashActivity.class, "urlPrefix and fileName are " + urlPrefix + " " + fileName);
            NetworkManager networkManager = new NetworkManager(getApplicationContext());
            try {

                if (networkManager.isNetworkAvailable()) {
                    networkManager.cacheFile(urlPrefix, fileName);
                }
            } catch (Exception e) {
                Logger.error(getClass(), "parsing menu json\n" + e.toString());
            }

        }

    }

    /**
     * Returns the minimum required version with its dots removed, or an empty string when it
     * cannot be found or read.
     */
    class DetermineAppUpdateRequiredTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            // Stays empty on every failure path, which onPostExecute treats as "no update check
            // needed".
            String minRequiredAppVersion = "";

            try {

                InputStream is = downloadUrl(args[0]);
                String result = readInputStreamAsString(is);

                JSONObject jObject = new JSONObject(result);
                //check to see if there is an new item
                Object minVersionValue = jObject.get(AppSettings.AppSettingsKey.MIN_ANDROID_PHONE_APP_VERSION.toString().toLowerCase(Locale.US));

                if (minVersionValue == null) {
                    return minRequiredAppVersion;
                }

                try {
                    if (TextUtils.isEmpty(minVersionValue.toString())) {
                        return minRequiredAppVersion;
                    }

                    //we have a valid value here to test against
                    minRequiredAppVersion = minVersionValue.toString().replace(".", "");

                    Logger.debug(SplashActivity.class, "DetermineAppUpdateRequiredTask result is " + minRequiredAppVersion);
                } catch (Exception e) {
                    Logger.error(getClass(), e.getMessage());
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return minRequiredAppVersion;


        }

        @Override
        protected void onPostExecute(String minRequiredAppVersion) {
            super.onPostExecute(minRequiredAppVersion);
            String currentAppVersion = "";

            //get the current app version
            PackageInfo pInfo = null;
            try {
                pInfo = SplashActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                currentAppVersion = pInfo.versionName;

            } catch (PackageManager.NameNotFoundException e) {
                Logger.debug(SplashActivity.class, e.getMessage());
                // If the installed version cannot be read, the required version is cleared as well
                // so the check below skips the dialog.
                minRequiredAppVersion = "";
            }


            //if either value was not set, open the stations browse screen without showing the dialog
            if (TextUtils.isEmpty(currentAppVersion) || TextUtils.isEmpty(minRequiredAppVersion)) {
                // The splash is finished after starting the menu so back does not return to it.
                IntentHelper.startMenuStationActivity(SplashActivity.this);
                finish();
                return;
            }

            //strip out any . in text before logging the values
            try {
                // Dots are removed to match the form of the required version, for example "3.4"
                // becomes "34"; the stripped value is only logged here.
                currentAppVersion = currentAppVersion.replace(".", "");
                Logger.debug(SplashActivity.class, "****************** currentAppVersion is " + currentAppVersion);
                Logger.debug(SplashActivity.class, "****************** requiredAppVersion is " + minRequiredAppVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A custom title view gives the dialog a centred white-on-dark-grey heading.
                TextView tv = new TextView(SplashActivity.this);
                tv.setText("Rogers Radio");
                tv.setBackgroundColor(Color.DKGRAY);
                tv.setPadding(10, 10, 10, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(20.0f);

                // Build the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                // The dialog cannot be cancelled, so back or an outside tap does not close it; its
                // one button opens the store page in a viewer and finishes this activity.
                builder.setMessage("This app is no longer available. Get the Radioplayer Canada app to listen to your favourite Rogers radio stations & more.")
                        .setCustomTitle(tv)
                        .setCancelable(false)
                        .setNeutralButton("Download",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=ca.radioplayer.android"));
                                        startActivity(intent);
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();

            } catch (NumberFormatException nfe) {

            }
        }


    }

    /**
     * Copies the stream one byte at a time until read returns -1, then decodes the bytes with the
     * platform default charset.
     */
    public String readInputStreamAsString(InputStream in)
            throws IOException {

        BufferedInputStream bis = new BufferedInputStream(in);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int result = bis.read();
        while (result != -1) {
            byte b = (byte) result;
            baos.write(b);
            result = bis.read();
        }
        return baos.toString();
    }

    /**
     * Opens a GET connection with a 15 s connect timeout and a 10 s read timeout; for an HTTP
     * error status getInputStream throws IOException, which the caller catches.
     */
    private InputStream downloadUrl(String strUrl) throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }

    private DialogInterface.OnClickListener updateDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // gotoMarket :
            final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            Intent marketIntent = new Intent()
                    .setData(marketUri);
            startActivity(marketIntent);
            finish();
        }
    };
}
