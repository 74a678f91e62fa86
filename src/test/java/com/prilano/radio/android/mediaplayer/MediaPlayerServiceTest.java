/*
 * Drives the station screen's play button against a bound MediaPlayerService, with streams served
 * by a LocalRadio whose base URL and per-path bodies the tests set. Each test opens a station,
 * clicks the button and waits with until for the player state. It then checks the button image,
 * the progress view, the data source and the foreground notification's two actions and text.
 * Phone-state and connectivity broadcasts are sent and the main looper idled, so their effects are
 * in place before assertions. After each test the player is stopped, then the local server.
 */
package com.prilano.radio.android.mediaplayer;

import static com.prilano.radio.android.LocalRadio.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.R;
import com.prilano.radio.android.model.AppSettings;
import com.prilano.radio.android.ui.activities.PrerollPlayerActivity;
import com.prilano.radio.android.ui.activities.StationActivity;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.PreferenceUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** J7: the station's play button plays and stops its stream through the bound MediaPlayerService. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    /**
     * Local stream server: base is its URL root and bodies maps request paths to the bytes served.
     */
    private LocalRadio radio;
    private MediaPlayerService service;
    private StationActivity activity;
    private ImageView button;
    private View progress;

    @Before
    public void serve() throws Exception {
        radio = new LocalRadio();
        // Bound before any station opens; the tests read all player state through this reference.
        service = LocalRadio.bindPlayerService();
    }

    @After
    public void stop() {
        // Stops playback first, then the server the player was reading from.
        service.stopMediaPlayer();
        radio.stop();
    }

    private void open(String stationCode) throws Exception {
        activity = LocalRadio.openStation(stationCode);
        button = (ImageView) activity.findViewById(R.id.button_play);
        progress = activity.findViewById(R.id.player_progress);
        // A click before a listener is attached would do nothing, so the tests wait for one.
        until(button::hasOnClickListeners);
    }

    /**
     * True only when the button shows and the progress view is gone, with the image from the given
     * drawable. Constant states are compared because the two drawables are distinct objects.
     */
    private boolean shows(int drawable) {
        return button.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE
                && button.getDrawable().getConstantState().equals(activity.getDrawable(drawable).getConstantState());
    }

    /**
     * Formats the last foreground notification as first action title, slash, second action title,
     * space, text, for example "Pause/Exit CMPL".
     */
    private String notification() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.actions[0].title + "/" + notification.actions[1].title + " " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /**
     * Sends the broadcast, then idles the main looper so its handling on the main thread has run
     * when this returns.
     */
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playButtonPlaysAndStopsTheStationStream() throws Exception {
        open("CMPL");
        button.performClick();
        // While the stream prepares, the button is hidden and the progress view takes its place.
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        until(() -> service.getMediaPlayer().isStarted());
        assertTrue(shows(R.drawable.button_stop));
        // The source is the station code lower-cased under the server base: CMPL gives base +
        // "/cmpl/live.aac".
        assertEquals(radio.base + "/cmpl/live.aac", service.getCurrentDataSource());
        assertEquals("Pause/Exit CMPL", notification());

        // A second click while playing stops: the service empties and leaves the foreground.
        button.performClick();
        assertTrue(service.isEmpty());
        assertTrue(shows(R.drawable.button_play));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void unreachableStreamIsReportedAndTriedAgainOnTheNextClick() throws Exception {
        open("CCST");
        button.performClick();
        until(() -> service.getMediaPlayer().getState() == StatefulMediaPlayer.MPStates.ERROR);
        // After the error the button shows play again and the service is no longer preparing.
        assertTrue(shows(R.drawable.button_play));
        assertFalse(service.isPlayerPreparing());

        // after an error the next click tries the stream again
        radio.bodies.put("/ccst/live.aac", new byte[16000]);
        // With a body now served at that path, the same click starts playback.
        button.performClick();
        until(() -> service.getMediaPlayer().isStarted());
    }

    @Test
    public void prerollComesFirstClicksWaitForPreparingAndAnotherStationSwitchesTheStream() throws Exception {
        open("CMPL");
        // With a value under BRIGHTCOVE_EMPTY_VIDEO_ID and the preroll flag set, the click starts
        // PrerollPlayerActivity for a result and sets no data source yet.
        Container.getInstance().getAppSettings().getSettings().put(AppSettings.AppSettingsKey.BRIGHTCOVE_EMPTY_VIDEO_ID, "6001");
        service.setNeedToShowPreroll(true);
        button.performClick();
        Intent preroll = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PrerollPlayerActivity.class.getName(), preroll.getComponent().getClassName());
        assertEquals("/1234/cmpl/mobile", preroll.getStringExtra("adzoneKey"));
        assertEquals(null, service.getCurrentDataSource());
        // Runs the preroll screen and hands its result back to the station screen; only then does
        // the service prepare the stream and clear the preroll flag.
        PrerollPlayerActivity ad = Robolectric.buildActivity(PrerollPlayerActivity.class, preroll).setup().get();
        shadowOf(activity).receiveResult(preroll, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        assertTrue(service.isPlayerPreparing());
        assertFalse(service.isNeedToShowPreroll());

        // A play request for another station while CMPL still prepares leaves the data source on
        // CMPL.
        service.playStopButtonClicked(radio.base + "/cnws/live.aac", MediaPlayerService.StreamType.COMMON_RADIO, 0);
        assertEquals(radio.base + "/cmpl/live.aac", service.getCurrentDataSource());
        // a seek bar moved while the stream prepares sets its position once
        service.positionSeekBarChangedInPreparingPlayer(MediaPlayerService.StreamType.COMMON_RADIO, radio.base + "/cmpl/live.aac", 30);
        until(() -> service.getMediaPlayer().isStarted());
        // The position given while preparing, 30, is kept as the seek target once playback starts.
        assertEquals(30, service.getSeekToThisTime());

        // Serves the CMPL test stream's bytes at the CNWS path so the second station has something
        // to play.
        radio.bodies.put("/cnws/live.aac", java.nio.file.Files.readAllBytes(new java.io.File("src/test/resources/radio/cmpl/live.aac").toPath()));
        // Opening another station's screen switches the stream. The new source plays, the seek
        // target goes back to 0 and CNWS is stored as last played.
        open("CNWS");
        until(() -> service.getMediaPlayer().isStarted() && service.getCurrentDataSource().endsWith("/cnws/live.aac"));
        assertEquals(0, service.getSeekToThisTime());
        assertEquals("CNWS", PreferenceUtils.getLastPlayedStationCode());
        assertTrue(shows(R.drawable.button_stop));
    }

    @Test
    public void notificationPausesAndExitsAndThePlayButtonResumes() throws Exception {
        open("CMPL");
        button.performClick();
        until(() -> service.getMediaPlayer().isStarted());
        // Fires the first notification action, Pause; idling lets the service handle the pending
        // intent.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.getMediaPlayer().isPaused());
        assertEquals("Play/Exit CMPL", notification());
        assertTrue(shows(R.drawable.button_play));

        button.performClick();
        // Keeps the current notification so the wait below can tell when a new one has been
        // posted.
        final Notification resumed = shadowOf(service).getLastForegroundNotification();
        // the player reads the stream again and reports it playing
        until(() -> service.getMediaPlayer().isStarted() && shadowOf(service).getLastForegroundNotification() != resumed);
        assertEquals("Pause/Exit CMPL", notification());
        assertTrue(shows(R.drawable.button_stop));

        // The second action, Exit, empties the service and kills the process, which ShadowProcess
        // records.
        shadowOf(service).getLastForegroundNotification().actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isEmpty());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void callStopsThePlayingAndItsEndPlaysAgain() throws Exception {
        open("CMPL");
        button.performClick();
        until(() -> service.getMediaPlayer().isStarted());
        // A ringing phone stops playback; the idle state that follows starts the stream again.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue(service.isEmpty());
        assertTrue(shows(R.drawable.button_play));
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        until(() -> service.getMediaPlayer().isStarted());

        // paused by the user, it stays paused through a call
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // After a pause by the user, neither the ring nor the idle state that follows restarts the
        // player or begins preparing.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(service.getMediaPlayer().isPaused());
        assertFalse(service.isPlayerPreparing());
    }

    @Test
    public void streamCutByALostConnectionPlaysAgainWhenItComesBackElseCompletesAfter90s() throws Exception {
        // Puts 16000 zero bytes at the CMPL path before opening; both attempts below play this
        // body.
        radio.bodies.put("/cmpl/live.aac", new byte[16000]);
        open("CMPL");
        // Attempt 0 brings the connection back and expects playback again; attempt 1 lets 90 s
        // pass and expects the service to give up.
        for (int attempt = 0; attempt < 2; attempt++) {
            button.performClick();
            until(() -> service.getMediaPlayer().isStarted());
            // Losing connectivity empties the service and shows the progress view while it waits.
            broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            until(() -> service.isEmpty() && progress.getVisibility() == View.VISIBLE);
            if (attempt == 0) {
                broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                until(() -> service.getMediaPlayer().isStarted());
                until(() -> shows(R.drawable.button_play));
            } else {
                // Advances the main looper by 90 seconds of fake time, the span after which the
                // cut stream is given up.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
                assertTrue(shows(R.drawable.button_play));
                assertTrue(service.isEmpty());
                // given up on, the stream is not played when the connection comes back later
                broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                assertFalse(service.isPlayerPreparing());
            }
        }
    }
}
