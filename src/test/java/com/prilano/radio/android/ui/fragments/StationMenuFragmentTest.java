/*
 * Opens a StationActivity through StationActivityTest.open, taps entries of the station menu and
 * reads, from the activity's shadow, the intent each tap starts. The first test follows one entry
 * after another on the same activity, and tap returns the newest started intent each time. The
 * second test changes the station's settings in the Container before opening, so the menu is built
 * from the changed settings. The container is reset through LocalRadio before each test.
 */
package com.prilano.radio.android.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.prilano.radio.android.R;
import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.activities.MenuStationActivity;
import com.prilano.radio.android.ui.activities.StationActivity;
import com.prilano.radio.android.ui.activities.StationActivityTest;
import com.prilano.radio.android.ui.activities.WebActivity;
import com.prilano.radio.android.utils.Container;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationMenuFragmentTest {

    private StationActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalRadio.resetContainer();
    }

    /** J8: the menu's entries open the station's pages, an e-mail chooser, the store, and the browse screen. */
    @Test
    public void entriesOpenPagesMailStoreAndBrowseScreen() {
        activity = StationActivityTest.open("CMPL");
        // The menu button is clicked first, so the menu's entries are in place before they are
        // tapped.
        activity.findViewById(R.id.button_menu).performClick();

        Intent hosts = tap(R.id.button_hosts);
        assertEquals(WebActivity.class.getName(), hosts.getComponent().getClassName());
        // The hosts entry opens WebActivity, passing the station's hosts URL as its extra.
        assertEquals("http://cmpl.radio.example/hosts", hosts.getStringExtra(WebActivity.URL_STRING));

        Intent request = tap(R.id.button_request);
        // The request entry starts a chooser that wraps the mail intent, so the address is read
        // from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        Intent mail = request.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"request@cmpl.radio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The store entry starts a market URI for the app's package.
        assertEquals("market://details?id=com.prilano.radio.android", tap(R.id.button_download_app).getDataString());

        assertEquals(MenuStationActivity.class.getName(), tap(R.id.button_browse_all_stations).getComponent().getClassName());
        // Browsing all stations leaves this station: the activity finishes, and the player service
        // shared through StationActivityTest must have left the foreground.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(StationActivityTest.service).isForegroundStopped());
    }

    /** An entry whose text or URL is missing is hidden with its divider. */
    @Test
    public void entriesWithoutTextOrUrlAreHidden() {
        // Removing ABOUT_URL from the station before the activity is built must hide the about
        // entry; the request entry is expected hidden for this station without any change, and
        // hosts still shows.
        Container.getInstance().findStationByStationCode("CNWS").getSettings().remove(Station.StationKey.ABOUT_URL);
        activity = StationActivityTest.open("CNWS");

        assertEquals(View.GONE, activity.findViewById(R.id.button_request).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_request_divider).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_about).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_about_divider).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_hosts).getVisibility());
    }

    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        // If the tap starts nothing, this returns null, and the caller's next dereference fails
        // the test.
        return shadowOf(activity).getNextStartedActivity();
    }
}
