/*
 * Opens StationActivity for a station with the player service bound, then checks the screen: its
 * colour, the favourite button image, the two fragments and the sliding menu toggle. It also
 * checks how the network dialog follows connectivity broadcasts. Each test resets the shared
 * container before opening.
 */
package com.prilano.radio.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.mediaplayer.MediaPlayerService;
import com.prilano.radio.android.ui.fragments.StationMainFragment;
import com.prilano.radio.android.ui.fragments.StationMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StationActivityTest {

    /**
     * Set by the last open call; being static, it is shared by every instance and test.
     */
    public static MediaPlayerService service;

    @Before
    public void setUp() throws Exception {
        LocalRadio.resetContainer();
    }

    /** Opens a station's screen as StationAdActivity does, with the player service bound as Android would. */
    public static StationActivity open(String stationCode) {
        // Binds before opening, then idles the main looper so the work the screen posts on
        // creation has run before it is returned.
        service = LocalRadio.bindPlayerService();
        StationActivity activity = LocalRadio.openStation(stationCode);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** J4: station colour, favourite button image on arrival, main and menu fragments, menu button slides the menu. */
    @Test
    public void stationScreenWithSlidingMenu() {
        StationActivity activity = open("CMPL");
        // The root background is the station's colour, compared as an ARGB int.
        assertEquals(0xFFC8102E, ((ColorDrawable) activity.findViewById(R.id.root_view).getBackground()).getColor());
        ImageView favourite = (ImageView) activity.findViewById(R.id.button_add_to_favourites);
        // Image comes from add_to_favourites_light, the state shown on arrival.
        assertEquals(R.drawable.add_to_favourites_light, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StationMainFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof StationMenuFragment);

        // Each menu click toggles the behind view: the first shows it, the second hides it.
        activity.findViewById(R.id.button_menu).performClick();
        assertTrue(activity.getSlidingMenu().isBehindShowing());
        activity.findViewById(R.id.button_menu).performClick();
        assertFalse(activity.getSlidingMenu().isBehindShowing());
    }

    /** A lost connection shows the network dialog; when the connection returns it goes away. */
    @Test
    public void networkDialogComesAndGoesWithTheConnection() {
        StationActivity activity = open("CMPL");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored at the end.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        broadcastConnectivity(activity);
        // With a disconnected Wi-Fi network active, the next broadcast shows the connection
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        broadcastConnectivity(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.connection_body), shadowOf(dialog).getMessage().toString());

        // Restoring the saved network and broadcasting dismisses the same dialog.
        shadowOf(cm).setActiveNetworkInfo(connected);
        broadcastConnectivity(activity);
        assertFalse(dialog.isShowing());
    }

    /**
     * Sends the connectivity broadcast, then idles the main looper so the activity's handling has
     * run before the assertions.
     */
    private void broadcastConnectivity(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
