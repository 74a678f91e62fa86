/*
 * Drives StationAdActivity under Robolectric to check the splash ad's timing and its
 * once-per-process rule. setUp resets the shared container through LocalRadio and sets
 * RogersRadioApp's splash-ad flag, so each test starts with the ad due. start builds the activity
 * with a station code, and the assertions read the next started activity from the activity's
 * shadow. The main looper is advanced by hand with idleFor, so the ad's delay runs in simulated
 * time rather than in real seconds.
 */
package com.prilano.radio.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.application.RogersRadioApp;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationAdActivityTest {

    @Before
    public void setUp() throws Exception {
        LocalRadio.resetContainer();
        // The first start below then finds the ad due, whatever an earlier test in the same
        // process left in this flag.
        RogersRadioApp.setNeedToShowSplashAd(true);
    }

    /** J3: the full-screen ad shows for its 5 s before the station opens, and only once a process. */
    @Test
    public void adShowsForItsSecondsOnceThenStationOpens() throws Exception {
        StationAdActivity first = start();
        LocalRadio.until(() -> adContainer(first).getVisibility() == View.VISIBLE);
        // Only 4 of the 5 s pass here, so no activity may have started yet; the next 2 s (6 s in
        // all) pass the 5 s mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(first).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertStationOpened(first);

        StationAdActivity second = start();
        // The second start in the same process shows no ad, so the test waits on isFinishing
        // instead of advancing the clock; it checks that the activity moves on without the delay.
        LocalRadio.until(() -> second.isFinishing());
        assertEquals(View.INVISIBLE, adContainer(second).getVisibility());
        assertStationOpened(second);
    }

    private StationAdActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationAdActivity.class).putExtra("station_code", "CCST");
        return Robolectric.buildActivity(StationAdActivity.class, intent).setup().get();
    }

    /** The root holds the progress bar, the load-screen image, then the ad container. */
    private View adContainer(StationAdActivity activity) {
        // The layout's root is the first child of android.R.id.content, and the ad container is
        // taken by position, so reordering the root's children breaks this helper.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(2);
    }

    private void assertStationOpened(StationAdActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes the next recorded start, so each call sees a later one;
        // here it must be StationActivity with the same station code passed through.
        assertEquals(StationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CCST", next.getStringExtra("station_code"));
        assertTrue(activity.isFinishing());
    }
}
