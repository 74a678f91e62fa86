/*
 * Runs SplashActivity through its start-up paths. With a network it loads the bundled stations
 * into the database and moves on to the browse screen. With no active network it shows the
 * connection dialog and starts nothing. When the settings fetched from a URL set a minimum
 * version, it shows an update dialog whose button opens a view intent and finishes the splash.
 * Each test resets the shared container first.
 */
package com.prilano.radio.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prilano.radio.android.R;
import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.db.StationDAO;
import com.prilano.radio.android.model.Station;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        LocalRadio.resetContainer();
    }

    @Test
    public void startOfflineLoadsBundledStationsAndOpensBrowseScreen() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash to finish, after which the next screen has been started.
        LocalRadio.until(() -> splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuStationActivity.class.getName(), next.getComponent().getClassName());
        // Reads back through a new StationDAO: four stations with CMPL first.
        List<Station> stations = new StationDAO(splash).getAllStations();
        assertEquals(4, stations.size());
        assertEquals("CMPL", stations.get(0).getStationCode());
        // No dialog was shown on the online path.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noNetworkShowsNetworkDialogAndGoesNowhere() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.connection_body), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void minimumVersionInSettingsShowsUpdateDialog() throws Exception {
        // Serves the settings JSON at /required on a local server and returns the server's base
        // URL.
        String base = LocalRadio.serve("/required", "{\"min_android_phone_app_version\": \"2.0\"}");
        // Built without setup, so no lifecycle start-up runs; the update check is started by hand
        // below.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();

        // DetermineAppUpdateRequiredTask is an inner class, so it is created on this splash
        // instance.
        splash.new DetermineAppUpdateRequiredTask().execute(base + "/required");
        LocalRadio.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This app is no longer available"));
        // While the dialog is up the splash neither finishes nor starts another screen.
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The neutral button starts an ACTION_VIEW intent and finishes the splash.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }
}
