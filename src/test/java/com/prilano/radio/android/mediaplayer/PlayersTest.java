/*
 * Exercises AACStatefulMediaPlayer and AndroidStatefulMediaPlayer directly through their prepared,
 * completion and error listeners, which append to one events list in arrival order. It also checks
 * that MediaPlayerWrapper binds MediaPlayerService and runs its callbacks. The AAC player reads
 * from a LocalRadio server; the Android player runs against ShadowMediaPlayer with registered
 * media info.
 */
package com.prilano.radio.android.mediaplayer;

import static com.prilano.radio.android.LocalRadio.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilano.radio.android.LocalRadio;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J12: the other players and the service binder, as the service would call them. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * Filled by every listener in arrival order; JUnit builds a new test instance per method, so
     * each test starts empty.
     */
    private final List<String> events = new ArrayList<String>();

    private void listen(StatefulMediaPlayer player) {
        player.setOnPreparedListener(mp -> events.add("prepared"));
        player.setOnCompletionListener(mp -> events.add("completed"));
        player.setOnErrorListener((mp, what, extra) -> events.add("error"));
    }

    @Test
    public void aacPlayerPlaysAStreamUntilItsFeedStopsAndReportsOneItCannotRead() throws Exception {
        LocalRadio radio = new LocalRadio();
        // A short 8000-byte body, read to its end, gives prepared then completed.
        radio.bodies.put("/short.aac", new byte[8000]);
        AACStatefulMediaPlayer player = new AACStatefulMediaPlayer();
        listen(player);
        player.setDataSource(radio.base + "/short.aac");
        player.prepareAsync();
        until(() -> events.size() == 2);
        // This stream cannot be read, so the third event is error.
        player.setDataSource(radio.base + "/ccst/live.aac");
        player.prepareAsync();
        until(() -> events.size() == 3);
        assertEquals(Arrays.asList("prepared", "completed", "error"), events);

        // a stream stopped while it plays has not ended
        player.setDataSource(radio.base + "/cmpl/live.aac");
        player.prepareAsync();
        until(() -> events.size() == 4);
        // Stopped while playing: the sleep and looper idle leave time for a late completion, and
        // the list shows none arrived.
        player.stop();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("prepared", "completed", "error", "prepared"), events);
        radio.stop();
    }

    @Test
    public void androidPlayerPreparesPlaysAndCompletes() throws Exception {
        String url = "file:///sdcard/stream.aac";
        // MediaInfo takes a 5000 ms duration and a 100 ms preparation delay, so prepareAsync
        // reports prepared after 100 ms of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 100));
        AndroidStatefulMediaPlayer player = new AndroidStatefulMediaPlayer();
        listen(player);
        player.setDataSource(url);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1000 ms of looper time the position has reached at least 1000; five more seconds
        // passes the 5000 ms end and gives completed.
        assertTrue(player.isStarted() && player.getCurrentPosition() >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("prepared", "completed"), events);
    }

    @Test
    public void wrapperBindsTheServiceAndCallsBack() throws Exception {
        new LocalRadio().stop();
        MediaPlayerService service = LocalRadio.bindPlayerService();
        // The callback runs only once the looper idles and the binding connects, not during this
        // call.
        new MediaPlayerWrapper().createMediaPlayerService(RuntimeEnvironment.getApplication(), () -> events.add("bound"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("bound"), events);
        // a second wrapper, once the service is bound, goes on at once
        new MediaPlayerWrapper().createMediaPlayerService(RuntimeEnvironment.getApplication(), () -> events.add("bound again"));
        assertEquals(Arrays.asList("bound", "bound again"), events);
        // The wrapper hands out the same service instance the test bound.
        assertSame(service, MediaPlayerWrapper.getInstance());
    }
}
